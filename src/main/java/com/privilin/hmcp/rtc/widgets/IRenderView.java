package com.privilin.hmcp.rtc.widgets;

import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * The WebRTC stream's render view: its size and rotation, the frame proxy, the colour mode, and
 * the mapping of a touch on it to the instance's screen (0..1).
 */
public interface IRenderView {
    View getView();

    void requestLayout();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    void setFrameProxy(HmFrameCallback frameCallback);

    boolean enablePandaMode(boolean enable);

    float getLandscapeX(float rawX, float rawY);

    float getLandscapeY(float rawX, float rawY);

    float getPortaitX(float rawX, float rawY);

    float getPortaitY(float rawX, float rawY);
}
