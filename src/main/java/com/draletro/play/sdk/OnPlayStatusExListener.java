/*
 * Status listener with a status code, one int parameter and one string parameter.
 */
package com.draletro.play.sdk;

public interface OnPlayStatusExListener {

    void onStatusEx(int statusCode, int param0, String param1);
}
