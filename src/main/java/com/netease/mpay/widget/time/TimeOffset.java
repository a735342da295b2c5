package com.netease.mpay.widget.time;

/**
 * The server minus the local clock, in seconds, as measured by the last config sync.
 */
public class TimeOffset {
    private static volatile long offset = 0;

    public static void setOffset(long seconds) {
        offset = seconds;
    }

    public static long getOffset() {
        return offset;
    }
}
