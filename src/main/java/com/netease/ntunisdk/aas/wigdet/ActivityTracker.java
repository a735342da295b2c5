/*
 * Keeps one process-wide map from Activity hash codes to Activity objects, filled by register and
 * by the Application lifecycle callbacks it installs, and tracks the hash of the activity most
 * recently created, started or resumed as the current one. Activities leave the map when
 * destroyed, or when paused or stopped while finishing. When a destroy leaves the map empty, the
 * callbacks are unregistered and the singleton is dropped, so the next getInstance call builds a
 * fresh tracker that needs register again.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  private int initialHash = 0;
  /**
   * Hash of the current activity; 0 means none, which is also what hashOf returns for null.
   */
  public int activityHash = 0;

  private SparseArray<Activity> activities;

  private SparseArray<Object> extras;

  private static ActivityTracker instance;

  public static synchronized ActivityTracker getInstance() {
    if (ActivityTracker.instance == null) {
      ActivityTracker.instance = new ActivityTracker();
    }

    return ActivityTracker.instance;
  }

  /**
   * Runs once the map is empty; clearing the instance field lets getInstance create a new tracker,
   * while this one stops receiving callbacks.
   */
  private synchronized void release(final Application application) {
    if (this.activities != null) {
      this.activities.clear();
    }

    if (this.extras != null) {
      this.extras.clear();
    }

    if (application != null) {
      application.unregisterActivityLifecycleCallbacks(this);
    }

    ActivityTracker.instance = null;
  }

  public static int hashOf(Activity activity) {
    return activity != null ? activity.hashCode() : 0;
  }

  /**
   * Zeroing activityHash when it matches stops getCurrentActivity from returning an activity that
   * is going away.
   */
  private synchronized void removeActivity(Activity activity) {
    final int hash = hashOf(activity);
    if (this.activityHash == hash) {
      this.activityHash = 0;
    }

    if (this.extras != null) {
      this.extras.remove(hash);
    }

    if (this.activities != null) {
      this.activities.remove(hash);
    }
  }

  public final Activity getActivity(final int hash) {
    return this.activities != null ? this.activities.get(hash) : null;
  }

  /**
   * Only the first call with a non-null activity has any effect: it stores that activity directly,
   * because it was created before the callbacks were registered, and makes it current. Later calls
   * are ignored while the map exists.
   */
  public final synchronized void register(final Activity activity) {
    if (activity == null) return;

    if (this.activities == null) {
      this.activityHash = hashOf(activity);
      this.initialHash = this.activityHash;
      this.activities = new SparseArray<>();
      this.activities.put(this.activityHash, activity);
      this.extras = null;
      Application application = activity.getApplication();
      application.registerActivityLifecycleCallbacks(this);
    }
  }

  public final Activity getCurrentActivity() {
    return this.activities != null ? this.activities.get(this.activityHash) : null;
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // A newly created activity becomes current before it has even started.
    this.activityHash = hashOf(activity);
    if (this.activities != null) {
      this.activities.put(this.activityHash, activity);
    }
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    this.removeActivity(activity);
    synchronized (this) {
      // The map is checked under the lock after the removal, so the tracker is released when the
      // last tracked activity goes away.
      if (this.activities != null && this.activities.size() <= 0) {
        final Application application = activity != null ? activity.getApplication() : null;
        this.release(application);
      }
    }
  }

  @Override
  public final void onActivityPaused(Activity activity) {
    if (activity != null){
      if (activity.isFinishing()){
        this.removeActivity(activity);
      }
    }
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    this.activityHash = hashOf(activity);
    if (this.extras != null) {
      this.extras.get(this.activityHash);
    }

  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public final void onActivityStarted(Activity activity) {
    this.activityHash = hashOf(activity);
  }

  @Override
  public final void onActivityStopped(Activity activity) {
    if (activity != null && activity.isFinishing()) {
      this.removeActivity(activity);
    }

  }
}
