package com.netease.loginapi.expose;

/** Hears each call's result on the main thread. */
public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object extra);

    /**
     * errorType is URSException's type; code the server's (or local) code; errorObj what came with
     * it (e.g. an SmsUnlockCode).
     */
    void onError(URSAPI api, int errorType, int code, String message, Object errorObj, Object extra);
}
