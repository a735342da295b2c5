/*
 * Static logger behind one volatile switch that starts enabled. verbose and log use the fixed tag,
 * while debug and info take the caller's tag.
 */
package com.netease.cc.ccscreenlivesdk.utils;

import android.util.Log;

/**
 * Log of the screen-live engine; nothing is written while disabled.
 */
public class Logger2 {

    private static final String TAG = "CCScreenLive";

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Despite its name, log writes at warn level under the fixed tag.
     */
    public static void log(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }
}
