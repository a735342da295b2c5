package com.netease.mpay;

/**
 * The game's callback for MpayApi.checkAuthValid: whether the third-party login still holds, with
 * the code that tells why not.
 */
public interface CheckAuthValidCallback {
    void isAuthValid(int code, boolean valid);
}
