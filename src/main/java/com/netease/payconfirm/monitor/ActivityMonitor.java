/*
 * Keeps at most one lifecycle callback set registered on the host Application. It uses that set to
 * log when activities are created, resumed and destroyed, through Logger2.debug, so nothing is
 * written unless debug logging is on. start and stop are synchronized on the class and share the
 * static callbacks field, which also serves as the started flag.
 */
package com.netease.payconfirm.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.payconfirm.widget.log.Logger2;

/**
 * Logs the host's activities coming and going while the confirm SDK runs.
 */
public final class ActivityMonitor {
    /**
     * Non-null from a registering start until the next stop; start checks it so it never registers
     * a second set.
     */
    private static Application.ActivityLifecycleCallbacks callbacks;

    private ActivityMonitor() {
    }

    public static synchronized void start(Application app) {
        if (app == null || callbacks != null) {
            return;
        }
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger2.debug("ActivityMonitor", "created " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger2.debug("ActivityMonitor", "resumed " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger2.debug("ActivityMonitor", "destroyed " + activity.getClass().getSimpleName());
            }
        };
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public static synchronized void stop(Application app) {
        if (app != null && callbacks != null) {
            app.unregisterActivityLifecycleCallbacks(callbacks);
        }
        // Cleared even when app is null, so the next start builds and registers a fresh callback
        // set.
        callbacks = null;
    }
}
