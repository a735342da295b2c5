package com.ralmevex.common.utils;

import android.os.SystemClock;

/**
 * Lets a call through at most once per interval.
 */
public class FastClickUtils {

    private static final long INTERVAL_MS = 500;
    private static long sLastTime;

    /**
     * True when the interval has passed since the last call let through.
     */
    public static synchronized boolean antiShake() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastTime >= INTERVAL_MS) {
            sLastTime = now;
            return true;
        }
        return false;
    }
}
