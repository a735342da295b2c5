/*
 * Tracks the app's activities through a single instance registered as lifecycle callbacks. A count
 * of created activities detects the game quitting and reports it to AntiAddiction, while pause and
 * resume pass straight through to it. A count of started activities drives foreground and
 * background notifications to listeners. The background check is deferred 500 ms on the main
 * thread so that switching between activities does not report a background.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by register and cleared when the last activity is destroyed, so isRegistered reads false
     * after a quit until register runs again.
     */
    private static boolean registered = false;

    /**
     * Started minus stopped activities; inForeground keeps the same state from being dispatched
     * twice.
     */
    private int startedCount;
    private int activityCount = 0;
    private boolean inForeground;

    private final List<ForegroundListener> listeners = Collections.synchronizedList(new ArrayList<ForegroundListener>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LifecycleTracker() {
    }

    private void dispatchState(Activity activity, boolean inForeground) {
        for (ForegroundListener listener : listeners) {
            if (inForeground) {
                listener.onForeground(activity);
            } else {
                listener.onBackground(activity);
            }
        }
    }

    public static void register(Application application) {
        registered = true;
        application.registerActivityLifecycleCallbacks(InstanceHolder.INSTANCE);
    }

    public static void addListener(ForegroundListener listener) {
        // A listener already in the list, judged by equals, is not added again, so it is notified
        // once per transition.
        if (InstanceHolder.INSTANCE.listeners.contains(listener))
            return;
        InstanceHolder.INSTANCE.listeners.add(listener);
    }

    public static boolean isRegistered() {
        return registered;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ++activityCount;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Reaching zero means no activity created since registration is left, so this is treated
        // as the game quitting, unless the activity is only recreated for a configuration change.
        --activityCount;
        if (activityCount == 0 && !activity.isChangingConfigurations()) {
            AasLog.debug("game quit!");
            AntiAddiction.getInstance().onGameQuit();
            registered = false;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        AasLog.debug("onActivityPaused:" + activity);
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        AasLog.debug("onActivityResumed:" + activity);
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public final void onActivityStarted(Activity activity) {
        ++startedCount;
        // Fires only on the transition out of background, so a second activity starting while the
        // first is visible does not notify again.
        if (!inForeground && startedCount > 0) {
            inForeground = true;
            dispatchState(activity, true);
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        --startedCount;
        // Example: when A stops the count drops to 0, and when B starts within 500 ms it rises to
        // 1, so the delayed check sees a nonzero count and no background is dispatched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground && startedCount == 0) {
                    inForeground = false;
                    dispatchState(activity, false);
                }
            }
        }, 500L);
    }

    static final class InstanceHolder {
        /**
         * The holder defers creating the instance until register or addListener first touches it,
         * and class initialization guarantees a single instance.
         */
        private static final LifecycleTracker INSTANCE = new LifecycleTracker();
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
