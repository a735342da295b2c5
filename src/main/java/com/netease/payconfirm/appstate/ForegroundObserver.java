/*
 * Tracks whether any of the app's activities is resumed and tells registered listeners when the
 * app comes to the foreground, goes to the background, or loses its last created activity.
 * register hooks one lazily created instance into the Application's lifecycle callbacks. The
 * static addObserver and removeObserver methods edit a synchronized listener list that every
 * callback reads from a copy. Resume and pause change a count of resumed activities: the
 * foreground is reported at once, but the background only after a 500 ms delayed check on the main
 * looper. Create and destroy change a separate count that drives the last-activity callback.
 */
package com.netease.payconfirm.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.payconfirm.widget.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 监听应用前后台
 */
public final class ForegroundObserver implements Application.ActivityLifecycleCallbacks {

    private static boolean registered;

    /**
     * The last state reported to listeners. Events are dispatched only when this flips, so
     * listeners see foreground and background calls alternate.
     */
    private boolean inForeground;
    /**
     * The number of activities between onActivityResumed and onActivityPaused.
     */
    private int resumedCount;
    /**
     * The number of activities between onActivityCreated and onActivityDestroyed.
     */
    private int createdCount;
    /**
     * A synchronized list, so registration from other threads does not corrupt it. Dispatch loops
     * iterate over copies of it.
     */
    private List<Listener> observers = Collections.synchronizedList(new ArrayList<Listener>());
    /**
     * Bound to the main looper, so the delayed background check runs on the same thread as the
     * lifecycle callbacks that change the counters.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built the first time InstanceHolder is touched, and JVM class
     * initialization makes that happen exactly once.
     */
    private static final class InstanceHolder {
        private static ForegroundObserver instance = new ForegroundObserver();
    }

    private ForegroundObserver() {

    }

    /**
     * 注册监听器
     *
     * @param application Application
     */
    public static void register(Application application) {
        // A null application is ignored, and no callbacks are registered.
        if (application == null) return;
        registered = true;
        application.registerActivityLifecycleCallbacks(InstanceHolder.instance);
    }

    /**
     * 增加回调
     *
     * @param observer Listener
     */
    public static void addObserver(Listener observer) {
        if (observer == null) return;
        // The duplicate check means a listener added twice is still called once per event.
        if (InstanceHolder.instance.observers.contains(observer)) return;
        //单次增加
        InstanceHolder.instance.observers.add(observer);
    }

    /**
     * 派发回调到调用方
     * */
    private void dispatchState(boolean isForeground) {
        // Dispatching from a copy lets a listener add or remove listeners during the callback
        // without disturbing this loop.
        final Iterator<Listener> iterator = new ArrayList<Listener>(observers).iterator();
        while (iterator.hasNext()) {
            final Listener next = iterator.next();
            if (isForeground) {
                next.onForeground();
            } else {
                next.onBackground();
            }
        }
    }

    /**
     * 移除当前监听器
     *
     * @param observer Listener
     */
    public static void removeObserver(Listener observer) {
        if (observer == null) return;
        InstanceHolder.instance.observers.remove(observer);
    }

    /**
     * Activity创建回调
     *
     * @param activity Activity
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.log("Observer", "onActivityCreated: " + activity.getClass().getSimpleName());
        ++createdCount;
    }

    /**
     * Activity销毁回调
     *
     * @param activity Activity
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        Logger.log("Observer", "onActivityDestroyed: " + activity.getClass().getSimpleName());
        --createdCount;
        // The test is <= 0 rather than == 0, so the callback also fires when register ran after an
        // activity was created. For example, that activity's destroy takes the count from 0 to -1.
        if (createdCount <= 0) {
        	// a copy: a listener may remove itself (ConfirmApi's reset does)
        	final Iterator<Listener> iterator = new ArrayList<Listener>(observers).iterator();
            while (iterator.hasNext()) {
              final Listener next = iterator.next();
              next.onLastActivityDestroyed(activity);
            }
            registered = false;
        }
    }

    /**
     * 页面暂停回调
     *
     * @param activity Activity
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        // Decrementing now but deciding later covers a switch between activities. A pauses and the
        // count goes from 1 to 0. B resumes within 500 ms and the count goes back to 1. The
        // delayed check then sees 1 and reports nothing.
        --resumedCount;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Both conditions are needed. Several quick pauses each post a check, but after
                // the first one flips inForeground the rest do nothing.
                if (inForeground && resumedCount == 0) {
                    inForeground = false;
                    Logger.log("Observer", "app in background");
                    dispatchState(false);
                }
            }
        }, 500);
    }

    /**
     * 恢复回调
     *
     * @param activity Activity
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        ++resumedCount;
        // Foreground is reported on the first resume after a background state. It is not reported
        // on every resume.
        if (!inForeground) {
            if (resumedCount > 0) {
                inForeground = true;
                Logger.log("Observer", "app in foreground");
                dispatchState(true);
            }
        }
    }

    /**
     * 回调参数
     *
     * @param activity Activity
     * @param bundle Bundle
     */
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * 启动回调
     *
     * @param activity Activity
     */
    @Override
    public final void onActivityStarted(Activity activity) {

    }

    /**
     * 停止回调
     *
     * @param activity Activity
     */
    @Override
    public final void onActivityStopped(Activity activity) {

    }

    /**
     * 前后台监听器
     * */
    public interface Listener {
        /** 回调到前台 */
        void onForeground();
        /** 回调到后台 */
        void onBackground();
        /** 最后一个Activity销毁时回调 */
		void onLastActivityDestroyed(Activity activity);
    }
}
