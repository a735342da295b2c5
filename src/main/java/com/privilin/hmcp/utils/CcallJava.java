package com.privilin.hmcp.utils;

/**
 * The players' reports of frame delay.
 */
public class CcallJava {

    public interface OnFrameDelayListener {
        void onFrameDelay(int delayMillis, int delayThresholdPercent, int frameDroppedCount, float totalVideoDuration);
    }

    public interface RtmpOnFrameDelayListener {
        void onFrameDelay(int delayMillis, int delayThresholdPercent, int frameDroppedCount, float totalVideoDuration);
    }
}
