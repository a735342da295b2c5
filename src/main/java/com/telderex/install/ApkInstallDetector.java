/*
 * Watches for a given package to become installed and notifies an OnInstalledListener on the main
 * thread. start checks once right away. If the package is already present, it hands the callback
 * to the main-thread executor and returns. Otherwise a Timer task polls every five seconds until
 * the package appears. On first detection the task records "true" under one preferences key, fires
 * "install_completed" only if that key was not already true, posts the callback and cancels the
 * timer.
 */
package com.telderex.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class ApkInstallDetector {
    private static final String TAG = "ApkInstallDetector";
    private static final String APK_INSTALLED = "apk-installed";
    private Timer mTimer;
    private Context mContext;
    private String mPackageName;
    private boolean mIsInstalled;
    private boolean mIsInstalledPrefs;
    private OnInstalledListener mEvent;

    public ApkInstallDetector(Context context, OnInstalledListener event) {
        mContext = context;
        mEvent = event;
        mTimer = new Timer();
    }

    /**
     * Returns false for this app's own package name, for an empty name, and for a package
     * PackageManager cannot find; that last exception is logged.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context.getPackageName().equals(packageName)) {
            return false;
        }

        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                if (packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(TAG, "isAppInstalled exception\uff1a " + e + ", " + packageName);
            }
        }
        return false;
    }

    /**
     * The listener is checked on the main thread when the runnable runs, so a null listener just
     * drops the notification.
     */
    private void postEventOnInstalled() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (mEvent != null) {
                    mEvent.onInstalled();
                }
            }
        });
    }

    public void start(String packageName) {
        LogUtil.d(TAG, "start() " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        mIsInstalled = isAppInstalled(mContext, packageName);
        // The key is one fixed key shared by every package name, and any letter case of "true"
        // counts.
        mIsInstalledPrefs = String.valueOf(true).equalsIgnoreCase(SharedPrefs.get(APK_INSTALLED));
        // An already installed package skips polling, and the preferences key and the install
        // event are left untouched; the callback goes through the executor with a 10 * 1000
        // argument.
        if (mIsInstalled) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    postEventOnInstalled();
                }
            }, 10 * 1000);
            return;
        }
        mPackageName = packageName;
        // The first check runs after 5000 ms and then every 5000 ms on the Timer's own thread,
        // which also writes mIsInstalled and mIsInstalledPrefs.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mIsInstalled) {
                    mIsInstalled = isAppInstalled(mContext, mPackageName);
                    if (!mIsInstalledPrefs && mIsInstalled) {
                        EventTrack.event("install_completed");
                    }
                    if (mIsInstalled) {
                        SharedPrefs.set(APK_INSTALLED, String.valueOf(true));
                        mIsInstalledPrefs = true;
                        postEventOnInstalled();
                        stop();
                    }
                }
            }
        }, 5000, 5000);
    }

    /**
     * Cancels pending polls and drops the timer reference; the timer task itself calls this once
     * the install is seen.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface OnInstalledListener {
        void onInstalled();
    }
}
