/*
 * Declares the callbacks a download task reports through: task-level start, failure and finish
 * carry the mode, while per-file calls carry the CloudFile with progress sizes or an error code
 * and message.
 */
package com.privilin.hmcp.cloud.video;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.DownloadMode;

/**
 * What the app hears of a download task, from start to finish.
 */
public interface DownloadLifeCycleCallback {
    void onPermissionNotGranted(String permission);
    void onStart(DownloadMode mode);
    void onDownloading();
    void onDownload(CloudFile file);
    void onProgress(CloudFile file, long fileSize, long downloadedSize);
    void onDownloaded(CloudFile file);
    void onDownloadFail(CloudFile file, int errorCode, String message);
    void onFail(DownloadMode mode, int errorCode, String message);
    void onFinish(DownloadMode mode);
}
