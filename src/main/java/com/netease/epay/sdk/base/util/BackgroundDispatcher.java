package com.netease.epay.sdk.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work one job at a time, off the main thread.
 */
public class BackgroundDispatcher {
    private static final BackgroundDispatcher instance = new BackgroundDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "epaysdk-background");
        t.setDaemon(true);
        return t;
    });

    public static BackgroundDispatcher getInstance() {
        return instance;
    }

    public void execute(Runnable job) {
        executor.execute(job);
    }
}
