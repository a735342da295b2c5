package meltefen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * The host's application and the activity in front, for code that has no context of its own.
 */
public class AppContextHolder {

    private static Application application;

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private static Handler mainHandler;

    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Whether the activity in front is the video live setting screen. */
    public static boolean isOpenLiveActivityTop() {
        return isTop("LiveSettingActivity");
    }

    /** Whether the activity in front is the voice live screen. */
    public static boolean isVoiceLiveActivityTop() {
        return isTop("VoiceLiveActivity");
    }

    /** Whether a video live setting screen is open, in front or behind. */
    public static boolean isLiveSettingActivityShown() {
        return isShown("LiveSettingActivity");
    }

    /** Whether a voice live screen is open, in front or behind. */
    public static boolean isVoiceLiveActivityShown() {
        return isShown("VoiceLiveActivity");
    }

    private static boolean isTop(String simpleName) {
        Activity activity = getCurrentActivity();
        return activity != null && !activity.isFinishing() && activity.getClass().getSimpleName().equals(simpleName);
    }

    private static boolean isShown(String simpleName) {
        if (AppActivityManager.activities != null) {
            for (Activity activity : AppActivityManager.activities) {
                if (!activity.isFinishing() && activity.getClass().getSimpleName().equals(simpleName)) {
                    return true;
                }
            }
        }
        return isTop(simpleName);
    }
}
