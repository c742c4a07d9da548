/*
 * Runs posted Runnables and Messages one at a time, in arrival order, on a single background
 * HandlerThread that the constructor starts.
 */
package com.bravano.vvportal.download.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class TaskQueueManager {

    private final HandlerThread mThread;
    private final Handler mHandler;

    public Handler getHandler() {
        return mHandler;
    }

    public TaskQueueManager() {
        mThread = new HandlerThread("TaskQueueManager");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void destroy() {
        // A null token matches everything, so all pending work is dropped before the looper quits;
        // work sent after destroy is not run.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quit();
    }

    public void post(Runnable work) {
        mHandler.post(work);
    }

    public void sendMessage(Message m) {
        mHandler.sendMessage(m);
    }
}
