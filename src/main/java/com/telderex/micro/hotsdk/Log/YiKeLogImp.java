/*
 * Routes Tinker's log calls to logcat through android.util.Log and drops messages below a shared
 * static level. A message is formatted only when parameters are given, so text containing % with
 * no arguments is logged unchanged instead of going through String.format.
 */
package com.telderex.micro.hotsdk.Log;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Tinker's log output for the micro SDK: writes to logcat the messages at or above the set level.
 */
public class YiKeLogImp implements TinkerLog.TinkerLogImp {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    /**
     * Shared by all instances: a level of 3 (warning) passes only w, e and printErrStackTrace, and
     * the default 0 passes everything.
     */
    private static int level = LEVEL_VERBOSE;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    private static String format(String format, Object... params) {
        // ("cost %d ms", 12) gives "cost 12 ms"; with no params the format string is returned as
        // it is.
        return (params == null || params.length == 0) ? format : String.format(format, params);
    }

    @Override
    public void v(String tag, String format, Object... params) {
        if (level <= LEVEL_VERBOSE) {
            Log.v(tag, format(format, params));
        }
    }

    @Override
    public void d(String tag, String format, Object... params) {
        if (level <= LEVEL_DEBUG) {
            Log.d(tag, format(format, params));
        }
    }

    @Override
    public void i(String tag, String format, Object... params) {
        if (level <= LEVEL_INFO) {
            Log.i(tag, format(format, params));
        }
    }

    @Override
    public void w(String tag, String format, Object... params) {
        if (level <= LEVEL_WARNING) {
            Log.w(tag, format(format, params));
        }
    }

    @Override
    public void e(String tag, String format, Object... params) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, format(format, params));
        }
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... params) {
        if (level <= LEVEL_ERROR) {
            // Stack traces share the error level, and Log.e with the throwable appends its stack
            // to the message.
            Log.e(tag, format(format, params), tr);
        }
    }
}
