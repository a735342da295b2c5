/*
 * Listener handed game data as a raw byte array, with no separate length.
 */
package com.draletro.play.sdk;

public interface OnGameDataListener {

    void onGameData(byte[] data);
}
