package com.netease.mpay;

/**
 * Told how the sign (password-free pay) methods page ended: 0 signed, 1 not signed, 2 unknown.
 */
public interface SignPayChannelCallback {
    void onFinish(int status);
}
