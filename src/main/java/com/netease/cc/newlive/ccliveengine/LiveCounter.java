package com.netease.cc.newlive.ccliveengine;

/**
 * Counters of one live: time streamed, data and frames sent, and the stream info the native
 * stream reports each second.
 */
public class LiveCounter {
    public long duration;
    public long liveDuration;
    public int bytesSent;
    public int frameCount;
    public int primaryStreamInfo;
    public int secondaryStreamInfo;

    /** Clears what belongs to one stream; the live's total duration stays. */
    public void reset() {
        bytesSent = 0;
        frameCount = 0;
        primaryStreamInfo = 0;
        secondaryStreamInfo = 0;
    }
}
