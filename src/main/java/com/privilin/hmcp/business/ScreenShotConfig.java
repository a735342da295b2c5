package com.privilin.hmcp.business;

/**
 * Where the last frame is taken from: the stream type and the WebRTC renderer.
 */
public class ScreenShotConfig {

    public String streamType;
    public Object rtcRender;

    public ScreenShotConfig setStreamType(String streamType) {
        this.streamType = streamType;
        return this;
    }

    public Object rtmpRender;

    public ScreenShotConfig setRtmpRender(Object rtmpRender) {
        this.rtmpRender = rtmpRender;
        return this;
    }

    public ScreenShotConfig setRtcRender(Object rtcRender) {
        this.rtcRender = rtcRender;
        return this;
    }
}
