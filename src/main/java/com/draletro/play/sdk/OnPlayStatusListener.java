/*
 * Status listener with a status code, three int parameters and one string parameter.
 */
package com.draletro.play.sdk;

public interface OnPlayStatusListener {

    void onStatus(int statusCode, int param0, int param1, int param2, String param3);
}
