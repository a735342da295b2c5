/*
 * Receives a login result: uid, token and extra on success, or a code and message on failure.
 */
package com.netease.mpay.bridge;

public interface LoginCallback {
    void onSuccess(String uid,String token,String extra);
    void onFailed(int code,String msg);
}
