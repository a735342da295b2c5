package com.netease.glfacedetect.utils;

/**
 * Refreshes the detection hint at most once per interval (ms); clear drops the callback when the
 * screen goes away.
 */
public class DetectRefreshHelper extends NotifyHelper<Integer> {

    protected final long interval;

    public DetectRefreshHelper(long interval) {
        this.interval = interval;
    }

    public void clear() {
        callback = null;
    }
}
