/*
 * Declares the internal steps a download task hears from its jobs: per-file download, progress,
 * retry delay, move into place and failure, plus list queries, keep-alive start and stop, running
 * files and a progress freeze.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import java.util.List;

/**
 * The steps of the download task, reported by its jobs and observers.
 */
public interface InnerDownloadCallback {
    /**
     * The only method that returns a value: a long read by whoever checks progress.
     */
    long onProgressCheck();
    void onDownload(InnerCloudFile innerCloudFile);
    /**
     * This overload reports one file's failure; the next reports a failure not tied to any file.
     */
    void onDownloadFail(InnerCloudFile file, int errorCode, String message);
    void onDownloadFail(int errorCode, String message);
    void onDownloadFinish();
    void onDownloaded(InnerCloudFile innerCloudFile);
    void onMovedFail(InnerCloudFile innerCloudFile, int errorCode, String message);
    void onMovedSuccess(InnerCloudFile innerCloudFile);
    void onProgress(InnerCloudFile file, long fileSize, long downloadSize);
    void onProgressFreeze();
    void onQuerySuccess(List<CloudFile> files);
    void onQueryTimeOut();
    void onQueryFail(int errorCode, String message);
    void onRetry(InnerCloudFile innerCloudFile, long retryDelay);
    void onRunning(List<CloudFile> files);
    void onStartKeepAlive(boolean success);
    void onStopKeepAlive(boolean success);
}
