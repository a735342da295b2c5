package com.netease.mpay;

/**
 * Told the outcome of the real-name age check: the check's info, or an error code (2 network,
 * 3 no check made, 4 cancelled, 5 server, 6 device not supported) with its message.
 */
public interface RealnameDetectAgeCallback {
    void onResult(String info);

    void onError(int code, String message);
}
