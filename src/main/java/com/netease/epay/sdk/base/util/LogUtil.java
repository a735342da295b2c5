/*
 * Writes messages under one tag, formatting them only when the line is actually written. Verbose
 * through warning levels are dropped while logging is off; error is always written. A format that
 * throws leaves the message as it is.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

import com.netease.epay.sdk.base.core.SdkConfig;

/**
 * The SDK's log: format and arguments as String.format takes them; silent unless
 * SdkConfig.isLogEnable.
 */
public class LogUtil {
    private static final String TAG = "epaysdk";

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0 || msg == null) {
            // With no arguments nothing is formatted, so a message holding a percent sign prints
            // unchanged, and null prints as "null".
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void v(String msg, Object... args) {
        if (SdkConfig.isLogEnable) Log.v(TAG, format(msg, args));
    }

    public static void d(String msg, Object... args) {
        if (SdkConfig.isLogEnable) Log.d(TAG, format(msg, args));
    }

    public static void i(String msg, Object... args) {
        if (SdkConfig.isLogEnable) Log.i(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        if (SdkConfig.isLogEnable) Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    /** Logs a long message whole, in pieces the system log takes. */
    public static void dMax(String tag, String msg) {
        if (!SdkConfig.isLogEnable || msg == null) return;
        // Pieces of 3000 characters: a 7000-character message goes out as 3000, 3000 and 1000.
        for (int i = 0; i < msg.length(); i += 3000) {
            Log.d(tag, msg.substring(i, Math.min(msg.length(), i + 3000)));
        }
    }
}
