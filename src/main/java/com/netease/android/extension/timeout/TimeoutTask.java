/*
 * Runs a function on a shared worker thread and waits at most timeout milliseconds for its value.
 * execute submits the task and blocks on the Future. run stores the value only if execute has not
 * already marked the task finished, so a timeout or failure yields null.
 */
package com.netease.android.extension.timeout;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.util.ELog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * explain: 超时处理类
 */
public class TimeoutTask<R> implements Runnable{

    private NFunc0R<R> run;
    private long timeout;
    private R result;
    private AtomicBoolean isFinished = new AtomicBoolean(false);
    /**
     * Static, so every TimeoutTask shares one worker thread, and a task still running past its
     * timeout delays any tasks queued after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public TimeoutTask(NFunc0R<R> run, long timeout) {
        this.run = run;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        R r = run.call();
        // Once execute has given up and set isFinished, a late value is dropped instead of being
        // stored.
        if(!isFinished.get()){
            result = r;
        }
        isFinished.set(true);
    }

    public R execute() {
        try {
            Future<?> future = EXECUTOR.submit(this);
            // On timeout the Future is not cancelled, so the function keeps running on the
            // executor.
            future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            ELog.w("[TimeoutTask]execute error: " + e.getClass().getName());
        } catch (InterruptedException e) {
            ELog.w("[TimeoutTask]execute error: " + e.getClass().getName());
        } catch (TimeoutException e) {
            ELog.w("[TimeoutTask]execute error: " + e.getClass().getName());
        }
        // Marks the task finished before reading result; result stays null after an exception, an
        // interrupt or a timeout.
        isFinished.set(true);
        return result;
    }
}
