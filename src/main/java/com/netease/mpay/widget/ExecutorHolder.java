/*
 * Lazily creates a single holder on first use; callers hand it work through execute or take the
 * pool itself from getExecutor.
 */
package com.netease.mpay.widget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one background thread pool for network and storage work.
 */
public class ExecutorHolder {
    private static ExecutorHolder instance;
    /**
     * A cached pool starts threads on demand and reuses idle ones, with no upper bound.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ExecutorHolder getInstance() {
        if (instance == null) {
            instance = new ExecutorHolder();
        }
        return instance;
    }

    public static ExecutorService getExecutor() {
        return getInstance().executor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the flag again keeps the interrupt visible to the caller, since sleep just
            // returns early.
            Thread.currentThread().interrupt();
        }
    }
}
