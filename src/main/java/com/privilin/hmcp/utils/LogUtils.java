package com.privilin.hmcp.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log front: tags every line with the SDK prefix and writes it to logcat.
 */
public class LogUtils {

    private static final String PREFIX = "hmcp-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * Logs a formatted line at info level; a bad pattern logs the pattern itself.
     */
    public static void ifmt(String tag, String format, Object... args) {
        String msg;
        try {
            msg = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        } catch (Exception e) {
            msg = format;
        }
        i(tag, msg);
    }
}
