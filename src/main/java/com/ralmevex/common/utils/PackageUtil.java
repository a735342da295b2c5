/*
 * Reads this app's own PackageInfo, its label and the device's preferred ABI from PackageManager
 * and Build. Version lookups that fail fall back to 0 or "" instead of throwing.
 */
package com.ralmevex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Version, name and ABI of the running app.
 */
public class PackageUtil {

    public static PackageInfo getAppPackageInfo() {
        // Uses the context held in YiKeUtil.sContext; if that is null, getPackageInfo throws a
        // NullPointerException.
        return getPackageInfo(YiKeUtil.sContext);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the int form, which is deprecated from API 28 in favour of
        // getLongVersionCode.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence, and valueOf turns it into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(appInfo));
    }

    /**
     * The ABI the app's native libraries run under: the first one the device supports.
     */
    public static String getAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the preferred ABI, such as
        // "arm64-v8a"; the older single CPU_ABI value is used when the array is empty.
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException becomes null, which the version getters above map to 0 or "".
            return null;
        }
    }
}
