/*
 * Downloads a font file over HTTP into a temporary file, continuing from however many bytes that
 * temp file already holds, and gives it its final name only after the stream ends. Progress and
 * outcome are reported as EventBus events tagged with the font type: a start event before
 * connecting, a progress event for each chunk, then a success or error event. The blocking work
 * runs on the RxJava io scheduler and the outcome is delivered on the Android main thread. The
 * returned Disposable lets the caller dispose of the subscription.
 */
package com.bravano.vvportal.epubx.download;

import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.epubx.event.FontDownloadEvent;
import com.bravano.vvportal.epubx.event.UpdateDownloadProgressEvent;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载字体
 * */
public class DownloadFontFile {

    /**
     * fileSize is in megabytes: each progress value is bytes read divided by fileSize × 1024 ×
     * 1024, times 100. For fileSize 2 and 1,048,576 bytes read, that is 1048576 / 2097152 × 100 =
     * 50.
     */
    public Disposable start(final int fontType, String url, float fileSize) {
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            int completeSize = 0;
            Boolean downLoadSuccess = false;

            // The final file is named from the URL's file name, and the download itself goes to
            // that same path with ".temp" appended.
            File saveFile = FileTool.getEpubFontFileByUrl(StringUtil.getFileAllName(url));
            File tFile = new File(saveFile.getAbsolutePath());
            URL href = null;
            HttpURLConnection uConnection = null;
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                href = new URL(url);
                File tempFile = new File(tFile + ".temp");

                //开始
                EventBus.getDefault().post(new FontDownloadEvent(fontType, 1, 0));

                // The size of any leftover temp file is passed as the starting position to both
                // the connection helper and the file helper, so an interrupted download can
                // continue rather than restart.
                long beginPos = DownloadHelper.getFileExistBytes(tempFile);
                uConnection = DownloadHelper.getHttpURLConnection(href, -1L, -1L, beginPos);
                raf = DownloadHelper.getRandomAccessFile(tempFile, beginPos);
                is = uConnection.getInputStream();
                byte[] buffer = new byte[8 * 1024];
                int offset = 0;
                while ((offset = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, offset);

                    completeSize += offset;

                    EventBus.getDefault().post(new UpdateDownloadProgressEvent(fontType, (completeSize / (fileSize * 1024f * 1024f)) * 100));
                }

                // Because the rename happens only after the read loop ends, the final path never
                // holds a partial file. A failed rename is turned into an exception so that it is
                // reported as an error.
                if (!tempFile.renameTo(tFile)) {
                    throw new IOException("fail rename file  saveFile=" + tFile.getAbsolutePath());
                }

                downLoadSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream, file and connection are released whether the download succeeded or
                // failed; any of them may still be null if an earlier step threw.
                try {
                    DownloadHelper.releaseResource(is, raf, uConnection);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The outcome is emitted after cleanup. Any exception above leaves downLoadSuccess
            // false, so it becomes onError.
            if (downLoadSuccess) {
                emitter.onSuccess(true);
            } else {
                emitter.onError(new Throwable());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // success
                    EventBus.getDefault().post(new FontDownloadEvent(fontType, 3, 100));
                }, error -> {
                    // error
                    EventBus.getDefault().post(new FontDownloadEvent(fontType, 2, -1));
                });
    }
}
