/*
 * Decides whether downloading may go ahead, from volatile flags that other threads set. A non-zero
 * manualState overrides everything: 1 allows, and any other value denies. In automatic mode (0),
 * download must have started and must not be wifi-only while on a mobile network.
 */
package com.telderex.speed;

import com.ralmevex.common.utils.LogUtil;

public class DownloadEstimator {
    public volatile int manualState = 0; // 自动
    public volatile boolean mIsAllowedOnlyWifi = false;
    public volatile boolean mIsMobileNetNow = false;
    public volatile boolean mIsDownloadStarted = false; // 是否已开始下载
    public volatile boolean mDownloadPopup = false;


    public void setIsMobileNetNow(boolean isMobileNetNow) {
        LogUtil.d("DownloadEstimator", "setIsMobileNetNow: " + isMobileNetNow);
        mIsMobileNetNow = isMobileNetNow;
    }

    public void setIsDownloadStarted(boolean isDownloadStarted) {
        LogUtil.d("DownloadEstimator", "setDownloadStarted: " + isDownloadStarted);
        mIsDownloadStarted = isDownloadStarted;
    }

    public boolean isAllowedToDownload() {
        LogUtil.d("DownloadEstimator", "mManualState: " + manualState);
        if (manualState != 0) {
            return manualState == 1;
        } else {
            LogUtil.d("DownloadEstimator", "mIsDownloadStarted: " + mIsDownloadStarted);
            if (!mIsDownloadStarted) return false; // 未开始下载
            LogUtil.d("DownloadEstimator", "mIsAllowedOnlyWifi: " + mIsAllowedOnlyWifi + " mIsMobileNetNow: " + mIsMobileNetNow);
            // Example: wifi-only on mobile gives false; wifi-only off mobile, or not wifi-only,
            // gives true.
            return !mIsAllowedOnlyWifi || !mIsMobileNetNow;
        }
    }
}
