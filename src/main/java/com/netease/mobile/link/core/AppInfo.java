/*
 * Reads the host app's package name, version code, version name, target SDK level and label from
 * PackageManager once, at construction. It keeps an application-scoped context. A failed lookup
 * leaves empty strings instead of throwing.
 */
package com.netease.mobile.link.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class AppInfo {
    public final Context context;
    public String packageName; // 应用包名
    public String versionCode; // 客户端内部版本号
    private String versionName;// 客户端显示版本号
    private String appLabel;   // app名称
    private int targetSdkVersion; // target sdk version

    /**
     * 构造APP信息数据实例
     * @param context 上下文实例
     */
    public AppInfo(Context context) {
        // An Activity is swapped for its application context, so this object, which LinkSession
        // caches for the process, does not hold the Activity alive.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        // Any failure here leaves empty strings and assumes Build.VERSION_CODES.P as target SDK;
        // the lookup uses the passed context, not the stored one.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            this.packageName = pi.packageName;
            this.versionCode = String.valueOf(pi.versionCode);
            this.versionName = String.valueOf(pi.versionName);
            this.targetSdkVersion = pi.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            this.packageName = "";
            this.versionCode = "";
            this.versionName = "";
            this.targetSdkVersion = Build.VERSION_CODES.P;
        }

        // A separate try keeps the version data when only the label fails; a label that is not a
        // String throws ClassCastException and ends up as "".
        try {
            PackageManager pm = context.getPackageManager();
            this.appLabel = (String) pm.getApplicationLabel(context.getApplicationInfo());
        } catch (Exception ex) {
            this.appLabel = "";
        }
    }
}
