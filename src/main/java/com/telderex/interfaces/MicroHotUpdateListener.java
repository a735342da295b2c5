/*
 * Callbacks for a hot update: download start, stop, progress, success and failure, patch apply
 * start, success and failure, speed bundles, and APK install start and completion.
 */
package com.telderex.interfaces;

import android.os.Bundle;

public interface MicroHotUpdateListener {
    void onDownloadStart();

    void onDownloadStop();

    void onDownloadAction(int code, Object ext);

    void onDownloadFailed(int code, int reason, String errorMessage);

    void onDownloadSuccess(int code, String filePath);

    void onDownloadRunning(float progress, long currentSize, long totalSize, int speed);

    void onPatchSuccess(int code);

    void onPatchFailed(int code, String errorMessage);

    void onApplyPatchStart(int code);

    void onSpeedUpdate(Bundle bundle);

    void onInstallApkStart();

    void onInstalledApk();
}
