package com.privilin.hmcp.utils;

/**
 * Timestamps of a play's start, for the log.
 */
public class TimeUtil {

    public static long StreamUrl;
    public static long MediaCodecCreate;
    public static long FirstFrameArrival;

    public static String logString() {
        return "streamUrl->decoder " + (MediaCodecCreate - StreamUrl) + "ms, streamUrl->firstFrame "
                + (FirstFrameArrival - StreamUrl) + "ms";
    }
}
