package com.privilin.hmcp.beans;

/**
 * The RTMP player's frame figures: delay, dropped frames, frames and bytes per second.
 */
public class FrameDelayInfo {
    public int frameDelay;
    public int droppedFrames;
    public long fps;
    public long bitRate;
    public int netDelay;

    @Override
    public String toString() {
        return "FrameDelayInfo{frameDelay=" + frameDelay + ", droppedFrames=" + droppedFrames + ", fps=" + fps
                + ", bitRate=" + bitRate + ", netDelay=" + netDelay + "}";
    }
}
