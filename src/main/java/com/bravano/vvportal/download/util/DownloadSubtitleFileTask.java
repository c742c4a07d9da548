/*
 * Runs the same temp-file subtitle download as an AsyncTask, adding cancellation checks and
 * listener callbacks. doInBackground returns true only after the temp file is renamed, and false
 * on cancellation, a null target or any exception. onPostExecute records the outcome and calls
 * singleFileLoadCompleted or singleFileLoadError. resetCompleteListener attaches a new listener
 * and, if the task has already finished, replays the recorded outcome to it at once.
 */
package com.bravano.vvportal.download.util;

import android.os.AsyncTask;

import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.util.FileTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadSubtitleFileTask extends AsyncTask<Void, Void, Boolean> {
    private final int bookId;
    private final String url;

    /**
     * Not final, so resetCompleteListener can replace it. When it is null, notifications are
     * silently skipped.
     */
    private LoadSingleFileListener loadSingleFileListener;
    private Boolean result;

    /**
     * Set only in onPostExecute; it guards the replay so the Boolean result is never unboxed while
     * still null.
     */
    private boolean isComplete;

    public DownloadSubtitleFileTask(int bookId, String url, LoadSingleFileListener loadSingleFileListener) {
        this.loadSingleFileListener = loadSingleFileListener;
        this.bookId = bookId;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Checked before any file or network work, so a task cancelled before it starts does
        // nothing.
        if (isCancelled()) return false;

        boolean isSuccess = false;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            File destFile = FileTool.getSubtitleFile(bookId, url);

            if (destFile == null) return false;

            String urlServer = DownloadHelper.getServerUrl(url);

            URL getUrl = new URL(urlServer);

            // 临时文件
            File descFile = new File(destFile + ".temp");

            // 判断文件是否已存在 返回文件大小
            long downLoadedSize = DownloadHelper.getFileExistBytes(descFile);

            connection = DownloadHelper.getHttpURLConnection(getUrl, -1, -1, downLoadedSize);
            randomAccessFile = DownloadHelper.getRandomAccessFile(descFile, downLoadedSize);

            inputStream = connection.getInputStream();
            byte[] buf = new byte[1024 * 8];
            int readSize;

            while ((readSize = inputStream.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, readSize);
                // Returning here still runs the finally block and releases the resources. The
                // partial .temp file is left in place, and its length becomes the start offset
                // next time.
                if (isCancelled()) return false;
            }

            // Stops a task cancelled after the last chunk from renaming the file into place.
            if (isCancelled()) return false;

            boolean renameLrcFile = descFile.renameTo(destFile);

            if (renameLrcFile) {
                isSuccess = true;
            } else {
                throw new IOException("fail rename file  saveFile=" + destFile.getAbsolutePath());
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
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls onCancelled instead of this for a cancelled task, so neither listener
        // method fires and isComplete stays false.
        isComplete = true;
        this.result = result;
        if (this.result) notifyTaskComplete();
        else notifyTaskError();
    }

    private void notifyTaskComplete() {
        if (loadSingleFileListener != null) loadSingleFileListener.singleFileLoadCompleted(bookId, url);
    }

    private void notifyTaskError() {
        if (loadSingleFileListener != null) loadSingleFileListener.singleFileLoadError(bookId, url);
    }

    public void resetCompleteListener(LoadSingleFileListener loadSingleFileListener) {
        this.loadSingleFileListener = loadSingleFileListener;
        // Before completion this only stores the listener, which onPostExecute will use later;
        // after completion it notifies straight away, so a listener set late still gets exactly
        // the recorded result.
        if (isComplete) {
            if (result)
                notifyTaskComplete();
            else
                notifyTaskError();
        }
    }

    public interface LoadSingleFileListener {

        void singleFileLoadCompleted(int bookId, String url);

        void singleFileLoadError(int bookId, String url);
    }
}
