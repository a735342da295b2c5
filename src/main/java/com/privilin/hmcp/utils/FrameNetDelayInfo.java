package com.privilin.hmcp.utils;

/**
 * The clock difference to the service, measured over the access socket; 0 until measured.
 */
public class FrameNetDelayInfo {

    private static final FrameNetDelayInfo sInstance = new FrameNetDelayInfo();
    private volatile long mClockDiffTime;

    public static FrameNetDelayInfo getInstance() {
        return sInstance;
    }

    public long getClockDiffTime() {
        return mClockDiffTime;
    }

    public void setClockDiffTime(long clockDiffTime) {
        mClockDiffTime = clockDiffTime;
    }
}
