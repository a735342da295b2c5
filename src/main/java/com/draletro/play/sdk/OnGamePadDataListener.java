/*
 * Listener handed gamepad data as a raw byte array, with no separate length.
 */
package com.draletro.play.sdk;

public interface OnGamePadDataListener {

    void onGamePadData(byte[] data);
}
