/*
 * Treats the screen turning off as the app moving to the background unless
 * AppLifecycleManager.isHomeForeground() reports true; screen-on is only logged.
 */
package meltefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cc.common.log.CLog;

public final class ScreenStateReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        // A null intent maps to an empty action that matches neither branch; calling equals on the
        // constants also covers a null getAction result.
        String action = intent == null ? "" : intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            CLog.i("APP_START_ActivityLifecycleCallbackManager", "锁屏退到后台");
            if (!AppLifecycleManager.isHomeForeground()) {
                CLog.i("APP_START_ActivityLifecycleCallbackManager", "锁屏退到后台-设置处于后台");
                // The lifecycle dispatcher is told first, then AppStateTracker is marked as in the
                // background.
                AppLifecycleManager.dispatchBackgroundState(true);
                AppStateTracker.getInstance().setBackground(true);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            CLog.i("APP_START_ActivityLifecycleCallbackManager", "屏幕解锁");
        }
    }
}
