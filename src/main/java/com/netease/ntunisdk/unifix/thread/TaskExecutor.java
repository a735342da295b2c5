/*
 * Keeps one shared thread pool, created lazily, and submits BackgroundTask instances to it.
 */
package com.netease.ntunisdk.unifix.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService executor;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    // The queue is an unbounded LinkedBlockingQueue, so ThreadPoolExecutor never
                    // grows past its core size of 1. Tasks therefore run one at a time in
                    // submission order, despite the maximum of 8. The 10-second keep-alive applies
                    // only to threads above the core size, so the single thread stays alive.
                    instance = new TaskExecutor(new ThreadPoolExecutor(
                            1, 8, 10L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>()
                    ));
                }
            }
        }

        return instance;
    }

    private TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public final <T> void execute(BackgroundTask<T> task) {
        executor.execute(task);
    }
}
