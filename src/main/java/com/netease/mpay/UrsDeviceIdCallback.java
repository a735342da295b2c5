package com.netease.mpay;

/**
 * Told the account's URS device id (account and password of the device pair), or why it could
 * not be had: 1 logged out, 2 retry, 3 other.
 */
public interface UrsDeviceIdCallback {
    void onSuccess(String account, String password);

    void onFailure(int code, String message);
}
