/*
 * Hands out three process-wide executors that are created once when the class loads. Disk tasks
 * run one at a time in the order they were submitted, network tasks share three threads, and
 * main-thread work is posted to the main Looper. Every caller shares the same threads and queues.
 */
package com.ralmevex.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: one disk thread, a small network pool and the main thread.
 */
public class AppExecutors {

    private static final ExecutorService sDiskIO = Executors.newSingleThreadExecutor();
    private static final ExecutorService sNetworkIO = Executors.newFixedThreadPool(3);
    private static final MainThreadExecutor sMainThread = new MainThreadExecutor();

    public static ExecutorService diskIO() {
        return sDiskIO;
    }

    public static ExecutorService networkIO() {
        return sNetworkIO;
    }

    public static MainThreadExecutor mainThread() {
        return sMainThread;
    }

    public static class MainThreadExecutor {
        /**
         * The handler is bound to the main looper, so it can be built on any thread and still runs
         * commands on the UI thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public void execute(Runnable command) {
            mHandler.post(command);
        }

        public void execute(Runnable command, long delayMillis) {
            mHandler.postDelayed(command, delayMillis);
        }

        /**
         * removeCallbacks matches by instance, so callers must pass the same Runnable object they
         * posted; it drops only commands still pending.
         */
        public void cancel(Runnable command) {
            mHandler.removeCallbacks(command);
        }
    }
}
