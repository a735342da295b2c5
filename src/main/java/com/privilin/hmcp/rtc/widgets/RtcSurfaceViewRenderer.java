package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

import org.webrtc.SurfaceViewRenderer;

/**
 * The WebRTC stream drawn in a SurfaceView: sized and rotated as the stream, touches mapped to the
 * instance's screen (a portrait game is streamed turned by 90 degrees).
 */
public class RtcSurfaceViewRenderer extends SurfaceViewRenderer implements IRenderView {

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;
    private HmFrameCallback mFrameCallback;
    private boolean isPandaMode;

    public RtcSurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        mVideoRotation = degree;
    }

    @Override
    public void setFrameProxy(HmFrameCallback frameCallback) {
        mFrameCallback = frameCallback;
    }

    @Override
    public boolean enablePandaMode(boolean enable) {
        isPandaMode = enable;
        return true;
    }

    @Override
    public float getLandscapeX(float rawX, float rawY) {
        return getWidth() == 0 ? 0 : rawX / getWidth();
    }

    @Override
    public float getLandscapeY(float rawX, float rawY) {
        return getHeight() == 0 ? 0 : rawY / getHeight();
    }

    @Override
    public float getPortaitX(float rawX, float rawY) {
        return getHeight() == 0 ? 0 : rawY / getHeight();
    }

    @Override
    public float getPortaitY(float rawX, float rawY) {
        return getWidth() == 0 ? 0 : 1 - rawX / getWidth();
    }
}
