/*
 * Runs one unit of work of type T as a Runnable that does its work at most once. An atomic state
 * moves from pending to running and then to succeeded or failed. doInBackground runs on whatever
 * thread calls run. The outcome is then handed to onResult or onError through MainThreadExecutor,
 * so overrides of those two methods receive it on the main looper.
 */
package com.netease.ntunisdk.unifix.thread;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<T> implements Runnable{
    private final int STATE_PENDING   = 0;
    private final int STATE_RUNNING   = 1;
    private final int STATE_FAILED    = 2;
    private final int STATE_SUCCEEDED = 3;
    private final int STATE_CANCELLED = 4;
    private final AtomicInteger state = new AtomicInteger(0);

    private Thread runningThread;

    public abstract T doInBackground();

    /**
     * By default an error is only printed.
     */
    public void onError(Exception e) {
        e.printStackTrace();
    }

    public void onResult(T result) {
    }

    private void dispatchError(Exception e) {
        onError(e);
    }

    private void dispatchResult(T result) {
        onResult(result);
    }

    @Override
    public void run() {
        // A repeated run, or any run after the state has left pending, returns at once without
        // doing any work.
        if (!state.compareAndSet(STATE_PENDING, STATE_RUNNING)) {
            return;
        }

        runningThread = Thread.currentThread();

        try {
            final T result = doInBackground();

            // If the state moved away from running while the work was going on, the result is
            // dropped and no callback fires.
            if (!state.compareAndSet(STATE_RUNNING, STATE_SUCCEEDED)) {
                return;
            }

            MainThreadExecutor.getExecutor().execute(()->{
                dispatchResult(result);
            });
        } catch (Exception e) {
            if (!state.compareAndSet(STATE_RUNNING, STATE_FAILED)) {
                return;
            }

            MainThreadExecutor.getExecutor().execute(()->{
                dispatchError(e);
            });
        }
    }
}
