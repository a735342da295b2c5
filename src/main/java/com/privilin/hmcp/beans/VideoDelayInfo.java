/*
 * Mutable holder of a running stream's figures behind getters and setters, with no checks or
 * conversion; netDelay sits beside frames per second and bit rate, which start at zero, and the
 * loss rate, which is text and starts as "0".
 */
package com.privilin.hmcp.beans;

/**
 * Figures of the running stream: frames and bits per second and the packet loss rate.
 */
public class VideoDelayInfo {

    private long videoFps;
    private long bitRate;
    private String packetsLostRate = "0";
    private int netDelay;

    public int getNetDelay() {
        return netDelay;
    }

    public void setNetDelay(int netDelay) {
        this.netDelay = netDelay;
    }

    public long getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(long videoFps) {
        this.videoFps = videoFps;
    }

    public long getBitRate() {
        return bitRate;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public String getPacketsLostRate() {
        return packetsLostRate;
    }

    public void setPacketsLostRate(String packetsLostRate) {
        this.packetsLostRate = packetsLostRate;
    }
}
