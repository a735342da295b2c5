package com.netease.glfacedetect.upload;

/**
 * What one file upload reports, in order: start, progress, then one of success, failure or cancel.
 */
public interface UploadListener {

    void onStart();

    void onProgress(long current, long total);

    void onSuccess(String url);

    void onFailure(int code, String errorMsg);

    void onCanceled();
}
