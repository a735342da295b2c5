// Stand-in for the vendor WebRTC adapter's frame delay figures (native WebRTC stats): the counts the stand-in stream keeps.
package org.webrtc.privilin;

public class HmFrameDelayInfo {

    long videoFps;
    long bitRate;
    int netDelay;
    float frameRateDecode;
    float frameRateOutput;
    String codecName = "H264";
    String codecImplementationName = "MediaCodec";

    public long getVideoFps() {
        return videoFps;
    }

    public long getBitRate() {
        return bitRate;
    }

    public String getPacketsLostRate() {
        return "0";
    }

    public int getNetDelay() {
        return netDelay;
    }

    public float getFrameRateDecode() {
        return frameRateDecode;
    }

    public float getFrameRateOutput() {
        return frameRateOutput;
    }

    public String getCodecName() {
        return codecName;
    }

    public String getCodecImplementationName() {
        return codecImplementationName;
    }
}
