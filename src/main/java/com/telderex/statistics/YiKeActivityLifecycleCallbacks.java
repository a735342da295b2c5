/*
 * Marks app sessions from activity lifecycle events. When an activity is created after the app
 * went to the background, or as the first launcher MAIN activity since the last exit, it clears
 * the background flag, releases DataCenter, marks the launch and starts the session report. It
 * counts activities that are created and not yet destroyed, and when the count drops to zero
 * outside a configuration change it ends the session and sends the exit report.
 */
package com.telderex.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.data.DataCenter;
import com.telderex.sdk.EventTrack;

import java.util.Set;

public class YiKeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "YIKE.Lifecycle";

    /**
     * True from a detected app start until the last activity is destroyed; it stops further
     * launcher activities from starting a second session.
     */
    private boolean isFirst;
    private int mCount = 0;    // 记录已创建且未销毁的Activity数量

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCount++;
        LogUtil.d(TAG, "onActivityCreated mCount : " + mCount);
        Intent intent = activity.getIntent();

        LogUtil.d(TAG, "onActivityCreated intent: " + intent.toString());

        String action = intent.getAction();
        Set<String> categories = intent.getCategories();

        // 从后台返回，或首次通过启动器入口打开
        if (YiKeUtil.isBackstage
                || !isFirst
                && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equalsIgnoreCase(action)) {

            LogUtil.d(TAG, "onActivityCreated app_start");
            isFirst = true;
            // 清空状态
            YiKeUtil.isBackstage = false;
            // DataCenter is released before the start report, which then reads the flow id from
            // it.
            DataCenter.getInstance().release();
            EventTrack.markLaunchApp();
            MicroAppUtils.conversionStatics();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mCount--;
        LogUtil.d(TAG, "onActivityDestroyed() mCount : " + mCount);
        // 当mCount为0说明，已没有存活的Activity了
        if (mCount == 0 && !activity.isChangingConfigurations()) {
            LogUtil.d(TAG, "onActivityDestroyed() app_exit");
            isFirst = false;
            MicroAppUtils.appExitStatics();
        }
    }
}
