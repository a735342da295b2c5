package com.netease.gl.authsdk.auth;

/**
 * The caller's answer to a run of auth intents; the sub-types say how errors are reported.
 */
public interface AuthCallback {
    void onSuccess();

    void onCancel();
}
