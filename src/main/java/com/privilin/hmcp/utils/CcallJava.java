package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.FrameDelayInfo;

/**
 * Where the players report to Java: frame delay (the RTC and RTMP listeners), the first frame,
 * and the frame delay threshold and log switch they read.
 */
public class CcallJava {

    public interface OnFrameDelayListener {
        void onFrameDelay(int delayMillis, int delayThresholdPercent, int frameDroppedCount, float totalVideoDuration);

        void onFirstFrameArrival();
    }

    public interface RtmpOnFrameDelayListener {
        void notifyRtmpFrameDelayInfo(FrameDelayInfo frameDelayInfo);
    }

    private static volatile OnFrameDelayListener sOnFrameDelayListener;
    private static volatile int sFrameDelayMillis;
    private static volatile boolean isIjkplayLog;
    private static volatile long sFirstFrameRenderingTime;
    private static volatile FrameDelayInfo sLastFrameDelayInfo;

    public static void setOnFrameDelayListener(OnFrameDelayListener listener) {
        sOnFrameDelayListener = listener;
    }

    /** The delay above which a frame counts as late; returns what the player took. */
    public static String setFrameDelayMillis(int millis) {
        sFrameDelayMillis = millis;
        return "frameDelayMillis=" + millis;
    }

    public static void setIjkplayLog(boolean enable) {
        isIjkplayLog = enable;
    }

    /** The player drew its first frame: the view listening hears it. */
    public static void notifyFirstFrameRendering() {
        sFirstFrameRenderingTime = System.currentTimeMillis();
        OnFrameDelayListener listener = sOnFrameDelayListener;
        if (listener != null) {
            listener.onFirstFrameArrival();
        }
    }

    /** The player's frame delay report: kept for getFrameDelayInfoNow and handed to the listener. */
    public static void onFrameDelay(FrameDelayInfo info, int delayThresholdPercent, float totalVideoDuration) {
        sLastFrameDelayInfo = info;
        OnFrameDelayListener listener = sOnFrameDelayListener;
        if (listener != null && info.frameDelay > sFrameDelayMillis) {
            listener.onFrameDelay(info.frameDelay, delayThresholdPercent, info.droppedFrames, totalVideoDuration);
        }
    }

    public FrameDelayInfo getFrameDelayInfoNow() {
        FrameDelayInfo info = sLastFrameDelayInfo;
        return info == null ? new FrameDelayInfo() : info;
    }
}
