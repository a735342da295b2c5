/*
 * Routes info logs to Logger2 under the default or a given tag, so they appear only in debug mode.
 */
package com.netease.payconfirm.widget.log;

import android.util.Log;

/**
 * The confirm SDK's log of its own steps.
 */
public final class Logger {
    private static final String TAG = "PayConfirm";

    public static void log(String msg) {
        Logger2.log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    /**
     * Writes straight to Log.e, so errors show even with debug off.
     */
    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
