/*
 * Listener given an int code and a message when a forced quit is reported.
 */
package com.draletro.play.sdk;

public interface OnForceQuitListener {

    void onForceQuit(int code, String msg);
}
