/*
 * Tracks whether the app has gone to the background and tells the rest of the program through
 * EventBus. registerLifecycle attaches the shared activity callbacks and a receiver for screen on
 * and off broadcasts to the Application, and unregisterLifecycle detaches both.
 * dispatchBackgroundState keeps the last posted state in ScreenCaptureManager.INSTANCE.recording
 * and posts an AppBackgroundEvent only when that state changes. isHomeForeground reports whether a
 * launcher or some other app is on top.
 */
package meltefen;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppLifecycleManager {
    /**
     * Both listeners are single static instances, so the unregister calls remove exactly the
     * objects registered earlier.
     */
    public static BroadcastReceiver screenReceiver = new ScreenStateReceiver();
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleLogger();

    public static void dispatchBackgroundState(boolean bIsBackground) {
        // With the flag already true, another call with true does nothing, so repeated signals
        // give one event per transition.
        if (ScreenCaptureManager.INSTANCE.recording != bIsBackground) {
            Log.i("APP_START_ActivityLifecycleCallbackManager", "App enter background:" + bIsBackground, true);
            EventBus.getDefault().post(new AppBackgroundEvent(bIsBackground));
            // The flag is set after posting, so a subscriber delivered synchronously on the
            // posting thread still sees the previous value.
            ScreenCaptureManager.INSTANCE.recording = bIsBackground;
        }
    }

    public static void registerLifecycle() {
        // Removing first keeps repeated calls from adding the same callbacks twice.
        AppContextHolder.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        AppContextHolder.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        AppContextHolder.getApplication().registerReceiver(screenReceiver, intentFilter);
    }

    public static void unregisterLifecycle() {
        try {
            AppContextHolder.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and the catch turns that into a log entry.
            AppContextHolder.getApplication().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            CLog.e("unRegisterActivityLifecycle", e);
        }
    }

    public static boolean isHomeForeground() {
        Context context = AppContextHolder.getApplication();
        List launcherPackages = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // Only launchers that accept the default category are listed.
        Iterator it = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
        while (it.hasNext()) {
            launcherPackages.add(((ResolveInfo) it.next()).activityInfo.packageName);
        }
        boolean launcherOnTop = false;
        // When no launcher is found, the top-activity check is skipped and only the foreground
        // test decides.
        if (launcherPackages.size() > 0) {
            ComponentName topActivity = DeviceInfo.getTopActivity(context);
            if (topActivity != null) {
                launcherOnTop = launcherPackages.contains(topActivity.getPackageName());
            }
        }
        // True when a launcher package owns the top activity, or when the app itself is not in the
        // foreground.
        return launcherOnTop || !DeviceInfo.isAppForeground(AppContextHolder.getApplication());
    }
}
