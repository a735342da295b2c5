package com.netease.mpay;

import android.util.Log;

/**
 * The SDK's log: every message goes to logcat under one tag; throwables with their stack.
 */
public class Logger2 {
    private static final String TAG = "mpay";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable t) {
        logException(t);
    }

    public static void log(String message, Object arg) {
        log(message + " " + arg);
    }

    public static void logWithArgs(String message, Object[] args) {
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        if (args != null) {
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
        }
        log(builder.toString());
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message, Object... args) {
        logWithArgs(message, args);
    }

    public static void log(String message, Object... args) {
        logWithArgs(message, args);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
