/*
 * Runs the SDK's background and delayed work on one shared pool of four scheduled threads, which
 * is rebuilt on demand after shutdown.
 */
package com.netease.httpdns.configuration;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's worker threads for requests and delayed work.
 */
public class ThreadPool {
    private static ScheduledExecutorService executor = create();

    private static ScheduledExecutorService create() {
        // Four core threads; the factory names them HTTPDNS-THREAD-1, -2 and so on, and marks them
        // daemon so they do not keep the process alive.
        return Executors.newScheduledThreadPool(4, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "HTTPDNS-THREAD-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private static synchronized ScheduledExecutorService get() {
        // A pool stopped by shutdown() is replaced here, so submit and schedule keep working
        // afterwards; this method and shutdown share the class lock.
        if (executor.isShutdown()) {
            executor = create();
        }
        return executor;
    }

    public static void submit(Runnable runnable) {
        get().submit(runnable);
    }

    public static void schedule(Runnable runnable, long delayMillis) {
        get().schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static synchronized void shutdown() {
        executor.shutdown();
    }
}
