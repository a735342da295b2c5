/*
 * One-shot timeout job. When run, it passes its file and the wait strategy set on it to the timer
 * callback, unless cancel() came first.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveWaitStrategy;

public class KeepAliveTimerJob implements Runnable {

    private InnerCloudFile mInnerCloudFile;
    private KeepAliveTimerCallback mKeepAliveTimerCallback;
    private boolean cancel;
    private KeepAliveWaitStrategy mWaitStrategy;

    public KeepAliveTimerJob(InnerCloudFile innerCloudFile, KeepAliveTimerCallback callback) {
        mInnerCloudFile = innerCloudFile;
        mKeepAliveTimerCallback = callback;
    }

    @Override
    public void run() {

        if (cancel) {
            return;
        }

        if (mKeepAliveTimerCallback != null) {
            mKeepAliveTimerCallback.onTimeOut(mInnerCloudFile, mWaitStrategy);
        }
    }

    /**
     * Also clears the file and the strategy, so getInnerCloudFile() and getStrategy() return null
     * after cancelling.
     */
    public void cancel() {
        this.cancel = true;
        mKeepAliveTimerCallback = null;
        mInnerCloudFile = null;
        mWaitStrategy = null;
    }

    public InnerCloudFile getInnerCloudFile() {
        return mInnerCloudFile;
    }

    /**
     * Must be called before the job runs for the callback to receive a strategy. Otherwise
     * onTimeOut gets null.
     */
    public void setStrategy(KeepAliveWaitStrategy strategy) {
        mWaitStrategy = strategy;
    }

    public KeepAliveWaitStrategy getStrategy() {
        return mWaitStrategy;
    }

    public interface KeepAliveTimerCallback {
        /**
         * 超时触发
         *
         * @param innerCloudFile
         * @param strategy
         */
        void onTimeOut(InnerCloudFile innerCloudFile, KeepAliveWaitStrategy strategy);
    }
}
