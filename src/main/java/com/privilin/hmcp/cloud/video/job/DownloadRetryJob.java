/*
 * One-shot job that hands its file to the retry callback when it is run, unless cancel() was
 * called first.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.utils.LogUtils;

public class DownloadRetryJob implements Runnable{

    private static final String TAG = DownloadRetryJob.class.getSimpleName();

    private InnerCloudFile mInnerCloudFile;
    private DownloadRetryCallback mCallback;
    /**
     * Checked at the start of run(), so a job that was already scheduled does nothing once
     * cancel() has been called.
     */
    private boolean cancel;

    public DownloadRetryJob(InnerCloudFile innerCloudFile, DownloadRetryCallback callback) {
        mInnerCloudFile = innerCloudFile;
        mCallback = callback;
    }

    @Override
    public void run() {
        if (cancel) {
            return;
        }

        if (mCallback != null) {
            mCallback.onDownloadRetry(mInnerCloudFile);
        }
        LogUtils.d(TAG, "download-file: download retry job is execute");
    }

    /**
     * Sets the flag and drops the callback, so a later run calls nothing. The file stays readable
     * through getFile().
     */
    public void cancel() {
        this.cancel = true;
        mCallback = null;
        LogUtils.d(TAG, "download-file: download retry job cancel");
    }

    public InnerCloudFile getFile() {
        return mInnerCloudFile;
    }

    public interface DownloadRetryCallback{
        /**
         * 当文件下载重试时
         * @param innerCloudFile
         */
        void onDownloadRetry(InnerCloudFile innerCloudFile);
    }
}
