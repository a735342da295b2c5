/*
 * Tracks app-wide activity lifecycle to report foreground and background changes to registered
 * listeners, and forwards pause, resume and app quit to AntiAddiction. A single instance held by
 * InstanceHolder is registered on the Application by install. A count of started activities drives
 * the foreground state, and the switch to background is delayed 500 ms on the main thread. A count
 * of created activities calls onGameQuit when it returns to zero.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    /**
     * Activities created minus activities destroyed. Reaching zero is treated as the game
     * quitting.
     */
    private int createdCount = 0;
    private boolean inForeground;
    /**
     * Activities started minus activities stopped. Lifecycle callbacks and the delayed check all
     * run on the main thread.
     */
    private int startedCount;
    private List<ForegroundListener> listeners = Collections.synchronizedList(new ArrayList<ForegroundListener>());
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static. It is set by install and cleared when the last activity is destroyed.
     */
    private static boolean registered = false;

    private ForegroundMonitor() {
    }

    private String getName(Activity activity) {
        return new StringBuilder().append(activity.getClass().getSimpleName()).append(" ").append(activity.hashCode()).toString();
    }

    private void notifyForeground(Activity activity, boolean foreground) {
        for (ForegroundListener fl : listeners) {
            if (foreground) {
                fl.onForeground(activity);
            } else {
                fl.onBackground(activity);
            }
        }
    }

    public static void install(Application application) {

        registered = true;
        // Unregistering first keeps a repeated install from adding the same callback twice.
        application.unregisterActivityLifecycleCallbacks(getInstance());
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    public static void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }

        // Null and duplicate listeners, compared by equals, are ignored, so each listener is
        // notified once per change.
        if (getInstance().listeners.contains(listener)) {
            return;
        }
        getInstance().listeners.add(listener);
    }

    public static boolean isRegistered() {
        return registered;
    }

    private static ForegroundMonitor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        // This fires on every return to zero, including after activities are created again later,
        // because the count is never reset.
        if (createdCount == 0) {
            // no Activity left: the game quits

            Logger2.log("game quit!");

            AntiAddiction.getInstance().onGameQuit();

            registered = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        Logger2.log("onActivityPaused: " + getName(activity));
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        Logger2.log("onActivityResumed: " + getName(activity));
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(final Activity activity) {

        Logger2.log("onActivityStarted: " + getName(activity));

        startedCount++;

        // Only the first start after background notifies. Further starts while visible just raise
        // the count.
        if (!inForeground && startedCount > 0) {
            inForeground = true;
            notifyForeground(activity, true);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {

        Logger2.log("onActivityStopped: " + getName(activity));

        startedCount--;

        // Background is reported only if no activity has started within 500 ms. For example, if A
        // stops (count 0) and B starts 200 ms later (count 1), the check sees 1 and reports
        // nothing; B's start also sends no foreground event, because inForeground stayed true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground && startedCount == 0) {
                    inForeground = false;
                    notifyForeground(activity, false);
                }
            }
        }, 500);

    }

    private static class InstanceHolder {
        private static ForegroundMonitor instance = new ForegroundMonitor();
    }
}
