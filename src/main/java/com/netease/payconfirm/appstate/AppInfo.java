/*
 * Collects the host app's package name, version code and name, target SDK and label from
 * PackageManager once, at construction, and keeps them in fields that other code reads.
 */
package com.netease.payconfirm.appstate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.payconfirm.widget.log.Logger;

/**
 * 宿主App信息
 * */
public final class AppInfo {

    public Context context;
    
    private String appName = "";
    public String packageName = "";
    public String versionCode = "";
    public String versionName = "";
    @SuppressWarnings("unused")
    private int targetSdkVersion;

    public AppInfo(Context context) {
        // An Activity is swapped for its application context so that this long-lived object does
        // not keep the Activity alive.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        // If a lookup fails, the fields it had not yet reached keep their empty-string defaults;
        // String.valueOf turns a null versionName into the text "null".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionName = String.valueOf(packageInfo.versionName);
            versionCode = String.valueOf(packageInfo.versionCode);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            appName = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
