package com.netease.gl.authsdk.auth;

import android.util.Pair;

import java.util.List;

/**
 * Hears every intent's error code and message, in order.
 */
public interface AuthOrderlyCallback extends AuthCallback {
    void onError(List<Pair<Integer, String>> errors);
}
