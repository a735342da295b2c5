/*
 * Listener handed vibration data as a raw byte array.
 */
package com.draletro.play.sdk;

public interface OnVibrateDataListener {

    void onVibrateData(byte[] data);
}
