package com.netease.gl.authsdk.auth;

import java.util.List;

/**
 * Hears every intent's error, with the intent it belongs to.
 */
public interface AuthOrderlyClearCallback extends AuthCallback {
    void onError(List<ErrorResult> errors);
}
