/*
 * Static logger with one shared debug switch. i writes only after setDebug(true), while w and e
 * always write. showLog reports the switch.
 */
package com.netease.android.extension.util;

import android.util.Log;

/**
 * Log of the extension framework under the tag "NExtension"; info lines only in debug.
 */
public class ELog {
    private static final String TAG = "NExtension";
    /**
     * Volatile so that a setDebug call on one thread is seen by log calls on other threads.
     */
    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean showLog() {
        return sDebug;
    }

    public static void i(String msg) {
        if (sDebug) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable e) {
        Log.w(TAG, msg, e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
