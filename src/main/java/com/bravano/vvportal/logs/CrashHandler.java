/*
 * Installs itself as the process-wide uncaught-exception handler and passes each crash to
 * FileHelper.handleException first. If that returns true, or no earlier default handler existed,
 * it waits three seconds and ends the process with exit code 10; otherwise it hands the crash to
 * the handler that was default before. Nothing changes until getInstanceAndInit or init has run.
 */
package com.bravano.vvportal.logs;

import android.os.Process;

import com.bravano.vvportal.helper.FileHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Default handler captured by init before this one replaces it; null when none was set.
     */
    private Thread.UncaughtExceptionHandler mDefExceptionHandler;

    private static CrashHandler instance = new CrashHandler();

    /**
     * Each call reruns init, so the saved previous handler becomes whatever is default at that
     * moment.
     */
    public static CrashHandler getInstanceAndInit() {
        instance.init();
        return instance;
    }

    public void init() {
        mDefExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (FileHelper.handleException(throwable)) {
            try {
                // An interrupt during the pause is only logged; the kill still follows.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogTool.error(e);
            }
            Process.killProcess(Process.myPid());
            System.exit(10);
        } else {
            if (mDefExceptionHandler != null) {
                mDefExceptionHandler.uncaughtException(thread, throwable);
            } else {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogTool.error(e);
                }
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }
    }
}
