/*
 * One-shot job that reports a query timeout to the download callback when run, unless cancel() was
 * called first.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.utils.LogUtils;

public class QueryTimerJob implements Runnable{

    private static final String TAG = QueryTimerJob.class.getSimpleName();

    private InnerDownloadCallback mCallback;
    private boolean cancel;

    public QueryTimerJob(InnerDownloadCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void run() {
        // Covers a run that was already scheduled when cancel() was called; such a run returns
        // without calling or logging anything.
        if (cancel) {
            return;
        }
        if (mCallback != null) {
            mCallback.onQueryTimeOut();
        }
        LogUtils.d(TAG, "download-file: query file job time out");
    }

    /**
     * Sets the flag and drops the callback, so the timeout can no longer be reported once this
     * returns.
     */
    public void cancel() {
        this.cancel = true;
        this.mCallback = null;
        LogUtils.d(TAG, "download-file: query file job cancel");
    }
}
