// Stand-in for the downloaded cloud-play plugin: the gamePad's close callback type.
package com.controller.listener;

public interface OnGamePadFinishListener {
    void onFinish();
}
