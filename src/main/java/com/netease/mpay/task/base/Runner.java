package com.netease.mpay.task.base;

import android.os.AsyncTask;

/**
 * A piece of work run off the main thread (execute()), its result handed on the main thread.
 */
public abstract class Runner extends AsyncTask<Object, Object, Object> {

    /**
     * Runs the work on the shared pool.
     */
    public void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
}
