/*
 * Provides two shared executors: a lazily built pool for background work and an executor that runs
 * tasks on the Android main thread. Both getters are synchronized on the class, so concurrent
 * first calls build only one of each.
 */
package com.draletro.impl.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    public static final AtomicBoolean initialized = new AtomicBoolean(false); // Ensure only one instance is created
    public static final int poolSize; // Try to optimize number of threads based on CPUs
    public static ThreadPoolExecutor pool = null;
    public static MainThreadExecutor mainExecutor;

    static {
        new AtomicBoolean(false);
        // Cores minus one, capped at 4 and at least 2: 8 cores give min(7,4)=4, 2 cores give
        // max(2,1)=2.
        poolSize = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
    }

    public static synchronized MainThreadExecutor getMainExecutor() {
        if (mainExecutor == null) {
            mainExecutor = new MainThreadExecutor();
        }
        return mainExecutor;
    }

    /**
     * Returns the same pool on every call after the first.
     */
    public static synchronized Executor getExecutor() {

        if (initialized.compareAndSet(false, true)) {
                // With a SynchronousQueue no task waits in a queue: each goes to an idle thread or
                // to a newly started one.
                pool = new ThreadPoolExecutor(poolSize,             // core size
                        Integer.MAX_VALUE,    // max size
                        15L, TimeUnit.SECONDS, // idle timeout
                        new SynchronousQueue<>(), // direct hand-off
                        new ThreadFactory() {
                            public final AtomicInteger threadNumber = new AtomicInteger(1);

                            @Override
                            public Thread newThread(Runnable r) {
                                return new Thread(r, "NetWork IO #" + threadNumber.getAndIncrement());
                            }
                        });
                // Lets even core threads exit after 15 idle seconds, so an unused pool shrinks to
                // zero threads.
                pool.allowCoreThreadTimeOut(true);
        }

        return pool;
    }

    public static final class MainThreadExecutor implements Executor {
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            // On the main thread the task runs inline and synchronously; from any other thread it
            // is queued on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                handler.post(r);
            }
        }
    }
}
