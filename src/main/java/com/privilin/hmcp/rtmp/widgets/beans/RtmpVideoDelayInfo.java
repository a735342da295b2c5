package com.privilin.hmcp.rtmp.widgets.beans;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * The RTMP stream's figures from the player's frame delay info, with the decoder used.
 */
public class RtmpVideoDelayInfo extends VideoDelayInfo {

    private int decodeType;

    public RtmpVideoDelayInfo(FrameDelayInfo info) {
        if (info != null) {
            setVideoFps(info.fps);
            setBitRate(info.bitRate);
            setNetDelay(info.netDelay);
        }
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }
}
