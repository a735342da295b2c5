/*
 * Gates debug and info output on one static flag, while warnings and errors always reach Android's
 * log. Messages pass through String.valueOf, so a null message prints as "null".
 */
package com.netease.payconfirm.widget.log;

import android.util.Log;

/**
 * The confirm SDK's log; debug lines only in debug mode.
 */
public final class Logger2 {
    private static final String TAG = "PayConfirm";
    /**
     * False until setDebug(true) is called, so debug and log write nothing by default.
     */
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
