/*
 * Counts the app's live activities by storing each activity's hashCode when it is created and
 * removing it when it is destroyed. After each change it pushes the new count to every registered
 * IActivityCountListener. Counting begins only after registerActivityLifecycleListener is called
 * with the Application. A listener registered earlier simply gets the count at its registration
 * time and the later changes.
 */
package com.netease.ntunisdk.unifix.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * This class helps to listen to the activity lifecycle change
 * 用于帮助监听activity lifecycle改变的事件
 */
public class ActivityLifecycleListener {

    /**
     * Hash codes of activities that have been created and not yet destroyed. Its size is the count
     * that listeners receive.
     */
    private static final HashSet<Integer> set = new HashSet<>();
    /**
     * Registered listeners. The list also serves as the lock for iterating, adding and removing.
     */
    private static final List<IActivityCountListener> list = new LinkedList<>();
    private static final String TAG = "";

    /**
     * The activity count listener
     * 监听器，用于ActivityLifecycleListener监听改变
     */
    public interface IActivityCountListener {
        // 个数改变时调用
        void onCountChanged(int newCount);
    }

    /**
     * Calls each listener on the caller's thread while holding the list lock, so a slow listener
     * delays registration and other notifications.
     */
    private static void notifyAllListener(int newCount) {
        synchronized (list) {
            for (IActivityCountListener l : list) {
                l.onCountChanged(newCount);
            }
        }
    }

    /**
     * 监听生命周期回调
     *
     * @param application 当前的application
     */
    public static void registerActivityLifecycleListener(Application application) {
        LogUtil.d(TAG, "registerActivityLifecycleListener -> application: "
                + application);
        // Only creation and destruction change the count. The other callbacks are empty, so
        // started, resumed or stopped state has no effect.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                set.add(activity.hashCode());
                notifyAllListener(set.size());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                set.remove(activity.hashCode());
                notifyAllListener(set.size());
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
        });
    }

    /**
     * 注册监听器
     *
     * @param l 用于activity lifecycle监听的listener
     */
    public static void registerListener(IActivityCountListener l) {
        if (l != null) {
            synchronized (list) {
                list.add(l);
                // A new listener is called right away with the current count, inside the lock, so
                // it gets a value before any later change is delivered; null is ignored.
                l.onCountChanged(set.size());
            }
        }
    }

    /**
     * 注销监听器
     *
     * @param l 用于activity lifecycle监听的listener
     */
    public static void unregisterListener(IActivityCountListener l) {
        if (l != null) {
            synchronized (list) {
                // Removing a listener that was never added leaves the list unchanged.
                list.remove(l);
            }
        }
    }
}
