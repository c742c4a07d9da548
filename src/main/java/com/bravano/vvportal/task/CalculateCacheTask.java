/*
 * Computes the size of the book directory on a background thread and hands it to a callback on the
 * main thread. The size is stored in fields once the task finishes, so a callback attached later
 * through resetCallback, for example by a recreated screen, still receives it.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.FileTool;

public class CalculateCacheTask extends AsyncTask<Void, Void, Long> {

    private CalculateCacheTaskCallback callback;
    private boolean isCompleted;
    private long result;

    public interface CalculateCacheTaskCallback {
        void calculateCacheComplete(long size);
    }

    public CalculateCacheTask( CalculateCacheTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        // Stays 0 when the card is not mounted and when the size lookup throws, so both of those
        // cases report the same value as an empty directory.
        long size = 0;
        if (FileTool.sdCardIsMounted()) {
            try {
                size = FileHelper.getFileSize(FileTool.getBookDir(), this);
            } catch (Exception e) {
                LogTool.error(e);
            }
        }
        return size;
    }

    @Override
    protected void onPostExecute(Long size) {
        isCompleted = true;
        result = size;

        taskCompleted(size);
    }

    private void taskCompleted(long size) {
        if (callback != null) {
            callback.calculateCacheComplete(size);
        }
    }

    /**
     * Swaps the listener, and null detaches it; if onPostExecute has already run, the stored size
     * is delivered to the new callback at once.
     */
    public void resetCallback(CalculateCacheTaskCallback callback) {
        this.callback = callback;
        if (isCompleted) {
            taskCompleted(result);
        }
    }
}
