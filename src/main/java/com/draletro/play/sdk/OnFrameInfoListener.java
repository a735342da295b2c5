/*
 * Listener given a frame time in milliseconds along with a free-form info string.
 */
package com.draletro.play.sdk;

public interface OnFrameInfoListener {

    void onFrameMsInfo(long frameMs, String info);
}
