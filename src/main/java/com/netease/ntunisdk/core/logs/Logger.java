/*
 * Wraps android.util.Log with two tags per instance. The debuggable flag, read once by init, is
 * shared by every Logger and gates the detail methods.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * A log with two tags: one for plain lines, one for detail lines, which are written only when the
 * app is debuggable.
 */
public class Logger {
    /**
     * Static and false until init runs, so detail lines are dropped if init was never called.
     */
    private static volatile boolean detailEnabled;

    private final String tag;
    private final String detailTag;

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    public static void init(Context context) {
        if (context != null) {
            // FLAG_DEBUGGABLE is one bit of flags; the AND isolates it, so a non-debuggable build
            // turns detail logging off.
            detailEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public void d(String text) {
        // String.valueOf makes a null text print as "null".
        Log.d(tag, String.valueOf(text));
    }

    public void d(String format, Object... args) {
        // String.format throws if the format and args do not match, so callers must pass matching
        // ones.
        Log.d(tag, String.format(format, args));
    }

    public void detail(String text) {
        if (detailEnabled) {
            Log.d(detailTag, String.valueOf(text));
        }
    }

    public void detail(String format, Object... args) {
        if (detailEnabled) {
            Log.d(detailTag, String.format(format, args));
        }
    }

    public void logStackTrace(Throwable t) {
        Log.w(tag, Log.getStackTraceString(t));
    }
}
