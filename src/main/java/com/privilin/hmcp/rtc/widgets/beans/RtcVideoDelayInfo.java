/*
 * Wraps one frame delay report from the WebRTC adapter as video delay info. The fps, bit rate,
 * packet loss and net delay are copied into the base when it is constructed. The decode and output
 * frame rates are read from the held report on each call, and further measured values are stored
 * later through the setters.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.VideoDelayInfo;

import org.webrtc.privilin.HmFrameDelayInfo;

/**
 * The WebRTC stream's figures from the adapter's frame delay info, with the clock difference used.
 */
public class RtcVideoDelayInfo extends VideoDelayInfo {

    private final HmFrameDelayInfo mInfo;
    private String boardType;
    private int gameRealFps;
    private float realFrameRateDecode;
    private float realFrameRateOutput;

    public RtcVideoDelayInfo(HmFrameDelayInfo info, int clockDiffUse) {
        mInfo = info;
        setVideoFps(info.getVideoFps());
        setBitRate(info.getBitRate());
        setPacketsLostRate(info.getPacketsLostRate());
        setNetDelay(info.getNetDelay());
    }

    /**
     * Reads the held report when called rather than a value copied in the constructor.
     */
    public float getFrameRateDecode() {
        return mInfo.getFrameRateDecode();
    }

    public float getFrameRateOutput() {
        return mInfo.getFrameRateOutput();
    }

    public void setRealFrameRateDecode(float rate) {
        realFrameRateDecode = rate;
    }

    public void setRealFrameRateOutput(float rate) {
        realFrameRateOutput = rate;
    }

    public void setGameRealFps(int fps) {
        gameRealFps = fps;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }
}
