/*
 * Exposes one shared ThreadPoolExecutor with five core threads, a maximum of 30 and a queue
 * holding 10 tasks. Threads beyond five start only once the queue is full, and with 30 running and
 * 10 queued the default policy makes execute throw RejectedExecutionException.
 */
package com.draletro.impl.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可复用的工作线程池
 */
public final class TaskExecutor {
 // 默认线程池
 public static final ThreadPoolExecutor executor;

 static {
  ArrayBlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<>(10);
  ThreadFactory threadFactory = new ThreadFactory() {
   public final AtomicInteger threadCounter = new AtomicInteger();
   @Override
   public Thread newThread(Runnable r) {
    return new Thread(r, "myThreadPool thread:" + threadCounter.getAndIncrement());
   }
  };
  // The keep-alive unit is seconds, so extra threads idle for 10,000 seconds, about 2.8 hours,
  // before ending.
  executor = new ThreadPoolExecutor(5, 30, 10_000, TimeUnit.SECONDS, taskQueue, threadFactory);
 }
}
