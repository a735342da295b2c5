/*
 * Error listener given an error code, a lower-level code and a message.
 */
package com.draletro.play.sdk;

public interface OnPlayErrorListener {

    void onError(int errorCode, int lowerLevelCode, String errorMessage);
}
