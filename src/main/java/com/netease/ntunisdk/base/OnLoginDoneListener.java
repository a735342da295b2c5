package com.netease.ntunisdk.base;

/**
 * The game's login and logout results; 0 is success.
 */
public interface OnLoginDoneListener {
    void loginDone(int code);

    void logoutDone(int code);
}
