package com.netease.cc.org.webrtc;

import android.util.Log;

/**
 * Log of the CC voice engine's Java side; while enabled, lines go to logcat and to the engine's
 * log listener.
 */
public class Logging {

    public interface LogListener {
        void Log(String logInfo);
    }

    private static volatile boolean loggingEnabled = true;

    private static volatile LogListener engineLogListener;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /** null removes the listener. */
    public static void installEngineLogListener(LogListener listener) {
        engineLogListener = listener;
    }

    public static void d(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
            forward(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (loggingEnabled) {
            Log.e(tag, message);
            forward(tag, message);
        }
    }

    private static void forward(String tag, String message) {
        LogListener listener = engineLogListener;
        if (listener != null) {
            listener.Log(tag + ": " + message);
        }
    }
}
