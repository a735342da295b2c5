/*
 * Logs each activity lifecycle callback under one tag, and on resume and stop also sets app-wide
 * foreground and background state. On resume it records the activity as current and clears the
 * background state in both AppLifecycleManager and AppStateTracker. If a live-setting activity or
 * dialog is showing at that point, it posts a failing LiveChainEvent when screen-capture
 * permission is missing. On stop it sets the background state only when
 * AppLifecycleManager.isHomeForeground reports true.
 */
package meltefen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives calls only once registered as activity lifecycle callbacks on the Application, and
 * keeps no state of its own.
 */
public final class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
    public ActivityLifecycleLogger() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivityCreated";
        // The message is the activity's toString followed by two spaces and the callback name, for
        // example "MainActivity@1a2b  onActivityCreated".
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivityDestroyed";
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivityPaused";
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivityResumed";
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
        // This is set on every resume, and no other callback here clears it, so the holder keeps
        // the most recently resumed activity even after that activity is destroyed.
        AppContextHolder.setCurrentActivity(activity);
        AppLifecycleManager.dispatchBackgroundState(false);
        AppStateTracker.getInstance().setBackground(false);
        // This matches the settings activity itself, or any activity whose fragment manager holds
        // a fragment tagged with the dialog class's simple name. A dialog added under another tag
        // is not matched.
        if (activity instanceof LiveSettingActivity || activity.getFragmentManager().findFragmentByTag(LiveSettingDialogFragment.class.getSimpleName()) != null) {
            // An event is raised only when no permission request is in flight, checking is enabled
            // and capture is not authorized. While a request is still running, a resume raises
            // nothing.
            boolean permissionMissing = !ScreenRecordPermission.requesting && ScreenRecordPermission.checkEnabled && !ScreenCaptureManager.INSTANCE.authorized;

            if (permissionMissing) {
                CLog.i("OpenLiveInterceptorChain", "checkMediaProjectionPermission, but mediaProjection is null");
                // The event is built with 2 and carries a fixed reason string to every EventBus
                // subscriber of LiveChainEvent.
                LiveChainEvent event = new LiveChainEvent(2);
                event.reason = "\u83b7\u53d6\u5f55\u5c4f\u6743\u9650\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
                EventBus bus = EventBus.getDefault();
                bus.post(event);
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivitySaveInstanceState";
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivityStarted";
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String tag = "APP_START_ActivityLifecycleCallbackManager";
        StringBuilder builder = new StringBuilder();
        Activity current = activity;
        String suffix = "  onActivityStopped";
        Log.i(tag, builder.append(current.toString()).append(suffix).toString(), true);
        // When this returns false, a stop changes nothing, and the foreground state set by the
        // last resume stays in place.
        boolean homeForeground = AppLifecycleManager.isHomeForeground();
        if (homeForeground) {
            AppLifecycleManager.dispatchBackgroundState(true);
            AppStateTracker.getInstance().setBackground(true);
        }

    }
}
