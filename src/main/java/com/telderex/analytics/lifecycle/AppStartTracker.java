/*
 * Bootstraps lifecycle tracking: init stores the Application in a static field that
 * ActivityLifecycleTracker reads, registers that tracker, and bumps a persisted app-creation
 * counter.
 */
package com.telderex.analytics.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class AppStartTracker {

    public static Application application;

    public void init(Application application) {
        this.application = application;

        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(application));

        SharedPreferences sharedPreferences = application.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
        // Counts init calls in "key_app_create_total"; EventTracker's constructor calls init, so
        // each tracker built adds one, e.g. 5 becomes 6.
        int appCreateTotal = sharedPreferences.getInt("key_app_create_total", 0);
        appCreateTotal++;

        SharedPreferences.Editor prefsEditor = application.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE).edit();
        prefsEditor.putInt("key_app_create_total", appCreateTotal);
        prefsEditor.apply();
    }

    public static Application getApplication() {
        return application;
    }
}
