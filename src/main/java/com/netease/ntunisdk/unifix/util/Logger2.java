/*
 * Static wrappers over android.util.Log; warn and error print whatever the flag. The volatile flag
 * makes a setDebug call on one thread visible to logging on others, d is the same as debug, and a
 * null message logs as "null".
 */
package com.netease.ntunisdk.unifix.util;

import android.util.Log;

/**
 * Log of the updater, tagged per class; debug and info lines only in debug mode.
 */
public class Logger2 {
    public static volatile boolean debugEnabled = false;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
