/*
 * Builds ThreadPoolExecutors with named, prioritised threads and a bounded queue, and hands out a
 * lazily created shared I/O executor. getInstance sizes the pool from the processor count and sets
 * priority, keep-alive and queue capacity on a ThreadPools object before createExecutor reads
 * them. It then caches the wrapped ThreadExecutorService. A task that arrives when both the queue
 * and the maximum thread count are full is dropped with only a debug log.
 */
package com.netease.mobile.link.widget;

import com.netease.mobile.link.log.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    /**
     * Shared by every factory, so each executor gets its own numeric name prefix, starting at 1.
     */
    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final int corePoolSize;
    private final int maxPoolSize;
    private int threadPriority;
    private long keepAliveMillis;
    private int queueCapacity;

    /**
     * A thread's name is the pool prefix followed by a per-factory counter, so the third thread of
     * pool 1 is named "13".
     */
    final class NamedThreadFactory implements ThreadFactory {
        final String namePrefix;
        final AtomicInteger threadCount;

        NamedThreadFactory() {
            this.threadCount = new AtomicInteger(1);
            this.namePrefix = ThreadPools.poolCounter.getAndIncrement() + "";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(null, r, this.namePrefix + this.threadCount.getAndIncrement());
            // The priority is read each time a thread is created, so a change affects only threads
            // created later.
            t.setPriority(ThreadPools.this.threadPriority);
            return t;
        }
    }

    /**
     * The rejected runnable never runs, and the submitter gets no exception, unlike
     * ThreadPoolExecutor's default AbortPolicy.
     */
    final class DiscardingRejectionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            Logger2.debug("ThreadPool", "task has been discarded");
        }
    }

    /**
     * Defaults: priority 10, which is Thread.MAX_PRIORITY; no keep-alive; and a queue of 64.
     */
    private ThreadPools(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.threadPriority = 10;
        this.keepAliveMillis = 0;
        this.queueCapacity = 64;
    }

    private ExecutorService createExecutor() {
        // A capacity of 0 or less gives an unbounded queue, and then maxPoolSize is never reached,
        // because ThreadPoolExecutor adds threads beyond the core count only when the queue
        // refuses a task. With a capacity of 50, extra threads start only once 50 tasks are
        // waiting.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, this.keepAliveMillis, TimeUnit.MILLISECONDS,
                this.queueCapacity > 0 ? new LinkedBlockingQueue<Runnable>(this.queueCapacity): new LinkedBlockingQueue(),
                new ThreadPools.NamedThreadFactory(), new ThreadPools.DiscardingRejectionHandler());
        // allowCoreThreadTimeOut throws IllegalArgumentException when keep-alive is not positive,
        // so the call is guarded by this check.
        if(this.keepAliveMillis > 0) {
            try {
                executor.allowCoreThreadTimeOut(true);
            }
            catch(IllegalArgumentException exception) {
                Logger2.error(exception);
            }
            catch(Exception exception) {
                Logger2.error(exception);
            }
        }
        return executor;
    }

    private static ThreadExecutorService defaultInstance;

    private static ThreadExecutorService ioInstance;

    public static synchronized ThreadExecutorService getInstance() {
        if (ioInstance == null) {
            // Half the processors, clamped to 1..3. For example, 8 processors give 4, clamped to
            // 3, for 3 core and 6 maximum threads; 1 processor gives 0, raised to 1, for 1 core
            // and 2 maximum.
            int cores = Runtime.getRuntime().availableProcessors() / 2;
            if (cores <= 0) {
                cores = 1;
            }
            else if (cores > 3) {
                cores = 3;
            }
            ThreadPools pool = new ThreadPools(cores, cores * 2);
            pool.threadPriority = 5;
            // 600000 ms is 10 minutes; because it is positive, core threads also end after that
            // much idle time.
            pool.keepAliveMillis = 600000;
            pool.queueCapacity = 50;
            ExecutorService executor = pool.createExecutor();
            ioInstance = new ThreadExecutorService(executor);
        }
        return ioInstance;
    }
}
