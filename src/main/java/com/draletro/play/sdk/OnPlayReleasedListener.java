/*
 * Release listener given an error code, a stage, a system-error flag and a message.
 */
package com.draletro.play.sdk;

public interface OnPlayReleasedListener {

    void onReleased(int errorCode, int stage, boolean isSysError, String errorMsg);
}
