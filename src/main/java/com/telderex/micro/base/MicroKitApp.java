/*
 * Holds the process's Application and a lazily created MicroKitData shared by the kit, and can
 * relaunch the app's launcher activity and then end the current process.
 */
package com.telderex.micro.base;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.ralmevex.common.utils.AppExecutors;
import com.telderex.micro.analytics.EventAnalyticsUtil;

public class MicroKitApp {

    private static Application sApp;
    private static MicroKitData sMicroKitData;

    /**
     * Must be called before restartLauncherActivityDelay's task runs, because that task reads sApp
     * on the main thread.
     */
    public static void setApp(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }

    public static final int RELAUNCH_DELAY = 150;

    /**
     * 重新启动应用
     *
     * @param delayMs 重启前的延迟
     */
    public static void restartLauncherActivityDelay(int delayMs){
        EventAnalyticsUtil.onTouchGoRestart();
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = sApp.getPackageManager().getLaunchIntentForPackage(sApp.getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sApp.startActivity(mStartActivity);
                // The process is killed right after startActivity, so everything held in memory
                // here, including sMicroKitData, is lost.
                Process.killProcess(Process.myPid());
            }
        }, delayMs);
    }

    public static MicroKitData gData() {
        if (sMicroKitData == null) {
            // Checked again inside the class lock so that two threads racing here create only one
            // instance.
            synchronized (MicroKitApp.class){
                if (sMicroKitData == null) {
                    sMicroKitData = new MicroKitData();
                }
            }
        }
        return sMicroKitData;
    }
}
