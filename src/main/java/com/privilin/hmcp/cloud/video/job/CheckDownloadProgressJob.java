/*
 * Polls download progress each time it is run and reports a stall after a set number of checks in
 * a row without growth. Each run asks the callback for the current byte count and compares it with
 * the reading from the previous run. The count of stalled runs is kept across runs, so the job
 * must be run repeatedly from outside. A reading of -1, or a call to cancel(), stops it for good.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.utils.LogUtils;

/**
 * 检查下载进度，进度连续多次未增长时回调进度停滞
 */
public class CheckDownloadProgressJob implements Runnable {

    private static final String TAG = CheckDownloadProgressJob.class.getSimpleName();

    private boolean cancel = false;
    private InnerDownloadCallback mCallback;

    /**
     * Byte count from the previous run. It starts at 0, so a first reading of 0 already counts as
     * a stalled check.
     */
    private long mCheckedProgress;
    private int mProgressFreezeCount;

    private int mFreezeCountMax;

    public CheckDownloadProgressJob(DownloadConfig config, InnerDownloadCallback callback) {
        this.mCallback = callback;

        if (config != null) {
            mFreezeCountMax = config.progressFreezeCounts;
        } else {
            // Without a config, a stall is reported after 10 checks in a row without growth.
            mFreezeCountMax = 10;
        }

    }

    @Override
    public void run() {

        if (cancel || mCallback == null) {
            LogUtils.d(TAG, "download-file: file download progress checker is canceled when running");
            return;
        }

        long progress = mCallback.onProgressCheck();
        // A -1 reading cancels the checker, which also drops the callback, so every later run
        // returns at the first check.
        if (progress == -1) {
            LogUtils.d(TAG, "download-file: file download progress checker error: progress == -1");
            cancel();
            return;
        }

        if (progress > mCheckedProgress) {
            mProgressFreezeCount = 0;
        } else {
            mProgressFreezeCount++;
        }

        LogUtils.d(TAG, "download-file: file download progress checker: lastProgress=" + mCheckedProgress + ", currentProgress=" + progress + ", progressFreezeCount=" + mProgressFreezeCount);

        mCheckedProgress = progress;
        // The stall callback fires once per mFreezeCountMax stalled checks and then the count
        // resets. With a max of 10, a download stuck at one value reports on the 10th check and
        // again on the 20th.
        if (mProgressFreezeCount == mFreezeCountMax) {
            if (mCallback != null) {
                mCallback.onProgressFreeze();
            }
            mProgressFreezeCount = 0;
        }
    }

    public void cancel() {
        LogUtils.d(TAG, "download-file: file download progress checker canceled");
        this.cancel = true;
        this.mProgressFreezeCount = 0;
        this.mCallback = null;
    }
}
