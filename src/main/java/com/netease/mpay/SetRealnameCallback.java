package com.netease.mpay;

/**
 * The game's listener for the real-name page; the status is one of MpayApi.RealnameStatus.
 */
public interface SetRealnameCallback {
    void onFinish(int status);
}
