/*
 * Single-method callback taking an int result code and a message string.
 */
package com.draletro.play.sdk;

public interface OnAsyncTaskCallback {

    void onResult(int code, String msg);
}
