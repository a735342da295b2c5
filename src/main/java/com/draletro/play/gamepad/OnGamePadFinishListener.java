/*
 * Called back when the loaded gamepad reports that it has finished.
 */
package com.draletro.play.gamepad;

public interface OnGamePadFinishListener {
    void onFinish();
}
