package com.netease.mpay;

/**
 * The game's listener for a login without pages (stored account or cloud-play bridge).
 */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String errorMsg);
}
