package com.netease.mpay.task;

import android.os.AsyncTask;

/**
 * Helpers of the SDK's pages: PayTask is a page's own background work, an AsyncTask that startTask
 * runs on the shared pool.
 */
public class PayRequestUtil {

    public abstract static class PayTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        @SafeVarargs
        public final void startTask(Params... params) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }
    }
}
