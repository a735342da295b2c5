/*
 * Checks whether both the Google Play services package and the Play Store package are installed.
 * Also holds the shared preferences from which DeviceInfo.getDeviceIdentifier reads a cached
 * advertising id.
 */
package meltefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.netease.cc.common.log.CLog;

import java.util.HashSet;

public class GooglePlayChecker extends AsyncTask<Context, Void, Void> {
    public static HashSet<Object> pendingTasks = new HashSet<>();
    /**
     * DeviceInfo reads the "gaid_cached" string from this object; while it is null, the cached id
     * counts as missing.
     */
    public static SharedPreferences prefs;

    /**
     * Looks up package info and application info for both packages and logs each result. Any
     * Throwable, such as NameNotFoundException when a package is absent, makes the result false,
     * so true means all four lookups succeeded.
     */
    public static boolean isGooglePlayAvailable(Context context)
    {
        boolean available;
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo("com.google.android.gms", 0);
            CLog.i("GaidUtils", "gms pkgInfo: " + pkgInfo);
            ApplicationInfo appInfo = pm.getApplicationInfo("com.google.android.gms", 0);
            CLog.i("GaidUtils", "gms appInfo: " + appInfo);
            pkgInfo = pm.getPackageInfo("com.android.vending", 0);
            CLog.i("GaidUtils", "store pkgInfo: " + pkgInfo);
            appInfo = pm.getApplicationInfo("com.android.vending", 0);
            CLog.i("GaidUtils", "store appInfo: " + appInfo);
            available = true;
        }
        catch (Throwable e)
        {
            CLog.d("GaidUtils", "Google Play services is missing.");
            available = false;
        }
        return available;
    }

    protected Void doInBackground(Context... params) {
        throw new AbstractMethodError();
    }
}
