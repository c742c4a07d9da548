/*
 * Wraps a cached thread pool: tasks run in the background on reused idle threads, and new threads
 * are created when none are free.
 */
package com.bravano.vvportal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VVPExecutor {
    private final ExecutorService executorService;

    public VVPExecutor() {
        this.executorService = Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
