/*
 * Keeps one shared set of live activities so that all of them can be finished in one call. The set
 * is created on the first add; until then, remove and finishAllActivities do nothing.
 */
package meltefen;

import android.app.Activity;

import com.netease.cc.common.log.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppActivityManager {

    public static AppActivityManager instance = new AppActivityManager();

    /**
     * Static, so every instance shares it. It is a HashSet, so an activity added twice is stored
     * once and finish order is unspecified.
     */
    public static Set<Activity> activities;

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new HashSet<>();
        }
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public void finishAllActivities() {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    Log.i("AppActivityManager", String.format(Locale.getDefault(), "finishAllActivity %s", activity.getClass().getSimpleName()), true);
                    activity.finish();
                }
            }
            // Cleared after the loop rather than inside it, so the iteration is not disturbed.
            activities.clear();
        }
    }
}
