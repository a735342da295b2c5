package com.netease.gl.authsdk.auth;

/**
 * Hears only the last intent's error.
 */
public interface AuthDefaultCallback extends AuthCallback {
    void onError(int code, String msg);
}
