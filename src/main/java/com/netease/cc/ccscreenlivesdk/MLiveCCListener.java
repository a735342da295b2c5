/*
 * Declares callbacks for access results, live events in numeric or message form, and upload speed
 * test progress and results.
 */
package com.netease.cc.ccscreenlivesdk;

public interface MLiveCCListener {
    //主播SDK 回调接口
    void onAccessEvent(int code, String message);
    void onLiveEvent(int errorCode, int param1, int param2, Object object);
    void onLiveEvent(int errorCode, String message);
    void onUploadSpeedTested(int result, int upSpeed, int newLatency, int maxLatency, int pv, int src, boolean is56);
    void onUploadSpeedTestProgress(int progress);
}
