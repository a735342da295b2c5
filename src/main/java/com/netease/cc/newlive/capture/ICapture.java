package com.netease.cc.newlive.capture;

import android.graphics.Rect;
import android.os.Message;

/**
 * The capture side of a live: it fills the video frames the encoder sends. LiveEngine drives it
 * on its work thread and forwards every engine message to handleMessage.
 */
public interface ICapture {

    void init();

    void prepare();

    void start();

    void stop();

    void onPause();

    void onResume();

    void onOrientationChanged();

    void setCropRect(Rect rect);

    int[] getCaptureSize();

    void handleMessage(Message msg);

    void release();

    interface CaptureCallback {
        void onCaptureFail(int code);
    }
}
