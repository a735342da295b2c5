/*
 * Callback taking a success flag and a message string.
 */
package com.draletro.play.sdk;

public interface OnResultCallBack {

    void onResult(boolean success, String msg);
}
