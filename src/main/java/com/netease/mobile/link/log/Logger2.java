package com.netease.mobile.link.log;

import android.util.Log;

/**
 * The link SDK's log: messages go to logcat under one tag, shown only while debug is on; errors
 * always.
 */
public final class Logger2 {
    private static final String TAG = "MobileLink";
    public static boolean debug = false;

    private Logger2() {
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(Throwable e) {
        error(e);
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        info(tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        log(tag + ": " + msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
