package com.netease.mpay;

/**
 * Told when binding a mobile number to the user ends, with the user as it then stands (null when
 * the page could not open).
 */
public interface MobileBindCallback {
    void onFinish(User user);
}
