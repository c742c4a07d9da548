/*
 * Downloads one subtitle file inside an RxJava Single. FileTool.getSubtitleFile picks the target,
 * bytes go to a ".temp" sibling, and the Single emits true only after a successful rename to the
 * final name. Any exception is printed and yields false instead of an error. A null target also
 * yields false, without any request being made.
 */
package com.bravano.vvportal.download.util;

import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.util.FileTool;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadSrtLrcFile {
    private DownloadSrtLrcFile() {
    }

    public static Single<Boolean> start(int bookId, String url) {
        return Single.create(e -> {
            boolean isSuccess = false;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;
            try {
                File destFile = FileTool.getSubtitleFile(bookId, url);

                if (destFile != null) {

                    String urlServer = DownloadHelper.getServerUrl(url);

                    URL getUrl = new URL(urlServer);

                    // 临时文件
                    File descFile = new File(destFile + ".temp");

                    // 判断文件是否已存在 返回文件大小
                    long downLoadedSize = DownloadHelper.getFileExistBytes(descFile);

                    // The temp file's current length is handed to both helpers as the starting
                    // position, so writing continues from what an earlier attempt left behind.
                    connection = DownloadHelper.getHttpURLConnection(getUrl, -1, -1, downLoadedSize);
                    randomAccessFile = DownloadHelper.getRandomAccessFile(descFile, downLoadedSize);

                    inputStream = connection.getInputStream();
                    byte[] buf = new byte[1024 * 8];
                    int readSize;
                    // Copies in 8 KB chunks until end of stream, with no cancellation check or
                    // progress reporting.
                    while ((readSize = inputStream.read(buf)) != -1) {
                        randomAccessFile.write(buf, 0, readSize);
                    }

                    // The rename is the only success signal. A failed rename throws, so it is
                    // logged like any other error and the result stays false.
                    if (descFile.renameTo(destFile)) {
                        isSuccess = true;
                    } else {
                        throw new IOException("fail rename file  saveFile=" + destFile.getAbsolutePath());
                    }
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                try {
                    DownloadHelper.releaseResource(inputStream, randomAccessFile, connection);
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            // Runs after the finally block, so the subscriber receives the result only once the
            // stream, file and connection have been released.
            e.onSuccess(isSuccess);
        });
    }
}
