/*
 * Receives a face verification's result: pass or fail with its token, or error.
 */
package com.netease.mpay.realname;

public interface FaceVerifyCallback {
    void onPass(String token);
    void onFail(String token, int code, String ext);
    void onError(int code, String ext);
}
