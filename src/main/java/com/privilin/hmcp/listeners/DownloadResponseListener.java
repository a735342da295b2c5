package com.privilin.hmcp.listeners;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;

/**
 * Follows one HTTP download of a file part.
 */
public interface DownloadResponseListener {
    void onSuccess();
    void onFinish();
    void onProgress(long totalSize, long downloadedSize);
    void onError(int errorCode, String errorMessage);
    void onRetry(InnerCloudFile innerCloudFile, long delay);
}
