/*
 * Runs one delayed task per name on the main thread. Starting a name again replaces its pending
 * timer, and a timer that fires removes its own entry before its task runs.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named timers of the play (e.g. "cidCacheTimer", the cached cloud id's life).
 */
public class CountDownUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> sTimers = new HashMap<>();

    public static synchronized void start(String name, long delayMillis, Runnable task) {
        // Any pending timer of the same name is cancelled first, so a start never leaves two
        // timers under one name.
        cancel(name);
        Runnable timer = () -> {
            synchronized (CountDownUtil.class) {
                sTimers.remove(name);
            }
            task.run();
        };
        sTimers.put(name, timer);
        sHandler.postDelayed(timer, delayMillis);
    }

    public static synchronized void cancel(String name) {
        Runnable timer = sTimers.remove(name);
        if (timer != null) {
            sHandler.removeCallbacks(timer);
        }
    }

    /** Cancels the timer and forgets its stored expiry. */
    public static void cancel(String name, Context context) {
        cancel(name);
        // Also sets the stored expiry under the name plus "_expire" to 0.
        DataUtils.getSharedInstance(context).putPreferences(name + "_expire", 0L);
    }
}
