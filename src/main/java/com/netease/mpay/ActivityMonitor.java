package com.netease.mpay;

import android.view.MotionEvent;

/**
 * Logs the SDK shells' windows coming and going and the touches they receive, with the number of
 * SDK windows on screen.
 */
public final class ActivityMonitor {
    private static int attachedWindows;

    private ActivityMonitor() {
    }

    public static void onTouchEvent(MotionEvent ev) {
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Logger2.debug("ActivityMonitor touch at " + ev.getX() + "," + ev.getY());
        }
    }

    public static synchronized void onWindowAttached() {
        attachedWindows++;
        Logger2.debug("ActivityMonitor window attached, " + attachedWindows + " on screen");
    }

    public static synchronized void onWindowDetached() {
        if (attachedWindows > 0) {
            attachedWindows--;
        }
        Logger2.debug("ActivityMonitor window detached, " + attachedWindows + " on screen");
    }

    public static void onActivityFinish() {
        Logger2.debug("ActivityMonitor activity finishing");
    }
}
