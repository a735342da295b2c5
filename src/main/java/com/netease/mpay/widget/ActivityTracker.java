/*
 * Tracks the app's live activities by hash code and runs a per-activity callback whenever that
 * activity resumes. register() stores the first activity as root and current, then subscribes to
 * the application's lifecycle events. Creation and resume events move the current key, and resume
 * also fires the stored callback. Finishing or destroyed activities are dropped. When the last one
 * goes, reset() clears both maps, unsubscribes and discards the singleton.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * reset() sets this to null, so the next getInstance() builds a fresh tracker.
     */
    private static ActivityTracker instance;

    public interface ResumeCallback {
        void onResumed();
    }


    /**
     * Keys come from keyOf(), the activity's hashCode. The map stays null until register() runs,
     * and onActivityCreated only adds entries once it exists.
     */
    private SparseArray<Activity> activities;
    /**
     * Holds one callback per activity key; a second addCallback for the same activity replaces the
     * first.
     */
    private SparseArray<ResumeCallback> callbacks;
    /**
     * Set only by register(); isRootActivity compares against it.
     */
    private int rootKey;
    /**
     * Key of the activity created or resumed most recently; 0 once that activity is unregistered.
     */
    private int currentKey;


    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Removing the last tracked activity triggers reset() with that activity's application, which
     * unsubscribes this tracker.
     */
    private synchronized void unregister(Activity act) {
        int key = keyOf(act);
        if (currentKey == key) {
            currentKey = 0;
        }
        if (null != callbacks) {
            callbacks.remove(key);
        }
        if (null != activities) {
            activities.remove(key);
            if (activities.size() < 1) {
                reset(null != act ? act.getApplication() : null);
            }
        }
    }

    public Activity getActivity(int key) {
        return null != activities ? activities.get(key) : null;
    }

    /**
     * Acts only while activities is null, so later calls on the same tracker do nothing.
     */
    public synchronized void register(Activity initialActivity) {
        if (null == initialActivity) {
            return;
        }
        if (null == activities) {
            rootKey = currentKey = keyOf(initialActivity);

            activities = new SparseArray<>();
            activities.put(currentKey, initialActivity);

            callbacks = null;

            // From here on, lifecycle events of every activity in the application update the maps.
            initialActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void addCallback(Activity act, ResumeCallback callback) {
        if (null == callbacks) {
            callbacks = new SparseArray<>();
        }
        callbacks.put(keyOf(act), callback);
    }

    public synchronized void reset(Application app) {
        if (null != activities) {
            activities.clear();
        }
        if (null != callbacks) {
            callbacks.clear();
        }
        if (null != app) {
            app.unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    public int keyOf(Activity act) {
        return null != act ? act.hashCode() : 0;
    }

    public Activity getCurrentActivity() {
        return null != activities ? activities.get(currentKey) : null;
    }

    public int getCurrentKey() {
        return currentKey;
    }

    public boolean isRootActivity(Activity act) {
        return null != act && keyOf(act) == rootKey;
    }

    public void removeCallback(Activity act) {
        if (null != callbacks) {
            callbacks.remove(keyOf(act));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int key = keyOf(activity);
        currentKey = key;
        if (null != activities) {
            activities.put(key, activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * The callback is not removed after it runs, so it fires on every resume until removeCallback
     * or unregister.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        int key = keyOf(activity);
        currentKey = key;
        ResumeCallback callback = null != callbacks ? callbacks.get(key) : null;
        if (null != callback) {
            callback.onResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A finishing activity is dropped as early as pause, so getCurrentActivity stops returning
        // it while it closes.
        if (null != activity && activity.isFinishing()) {
            unregister(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (null != activity && activity.isFinishing()) {
            unregister(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the activity whether or not it was finishing.
        unregister(activity);
    }


}
