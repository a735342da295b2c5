/*
 * Registered as activity lifecycle callbacks by AppStartTracker.init, it logs each lifecycle
 * transition under one tag. When an activity is created from a launcher intent, it also increments
 * a persisted launch counter. The counter lives in the private "analytics_prefs" preferences under
 * "key_main_launch_total". It is reached through the static AppStartTracker.application, which
 * init assigns before registering this tracker, so that field is already set when any callback
 * runs.
 */
package com.telderex.analytics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telderex.analytics.utils.AnalyticsLogger;

import java.util.Set;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "PagesStatics";

    public Application application;

    public ActivityLifecycleTracker(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();
        // Categories may be null, hence the NULL placeholder here and the null check below; the
        // action test calls equalsIgnoreCase on the constant, so a null action simply fails it.
        AnalyticsLogger.d(TAG, "onActivityCreated ACTION:" + action +", Activity:" + activity.getClass() + ", categories:" + (categories == null ? "NULL" : categories.toString()));
        // Count launches through the launcher entry point
        if(categories != null && categories.contains(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
            SharedPreferences sharedPreferences = AppStartTracker.application.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
            int launchTotal = sharedPreferences.getInt("key_main_launch_total", 0);
            // Read-modify-write: a stored 3 becomes 4, and a missing key starts from 0, so the
            // first launcher start writes 1.
            launchTotal ++;

            SharedPreferences.Editor prefsEditor = AppStartTracker.application.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE).edit();
            prefsEditor.putInt("key_main_launch_total", launchTotal);
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so the next launcher creation already reads the new value.
            prefsEditor.apply();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AnalyticsLogger.d(TAG, "onActivityStarted, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AnalyticsLogger.d(TAG, "onActivityResumed, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AnalyticsLogger.d(TAG, "onActivityPaused, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AnalyticsLogger.d(TAG, "onActivityStopped, Activity:" + activity.getClass());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        AnalyticsLogger.d(TAG, "onActivitySaveInstanceState, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AnalyticsLogger.d(TAG, "onActivityDestroyed, Activity:" + activity.getClass());
    }
}
