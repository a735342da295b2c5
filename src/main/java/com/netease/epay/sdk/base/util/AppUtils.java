package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app.
 */
public class AppUtils {
    /** The host is the wallet app itself (its package, or a wallet SDK demo package). */
    public static boolean isEpayApp(Context context) {
        if (context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        return "com.netease.epay".equals(pkg) || (pkg != null && pkg.contains("com.netease.epaysdk"));
    }

    /** The SDK runs inside another app, which takes the lite device fingerprint. */
    public static boolean isLiteTargetApp(Context context) {
        return context != null && !isEpayApp(context);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        if (packageName == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The version code of the installed package, as text; empty when it is not installed. */
    public static String getAppVersionCode(String packageName, Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** Opens another app by its link; false when no app takes it. */
    public static boolean openOuterApp(android.app.Activity activity, String uri, boolean newTask) {
        if (activity == null || uri == null) {
            return false;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        if (newTask) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startUnSafeIntentActivity(activity, intent);
    }

    /** Starts an intent that may have no taker (another app's page); false when none takes it. */
    public static boolean startUnSafeIntentActivity(android.app.Activity activity, android.content.Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Opens the wallet app at its link; without the app, the download page opens instead. */
    public static void goEpayAppOrFallbackUrl(android.app.Activity activity, String uri, String fallbackUrl) {
        if (!openOuterApp(activity, uri, false) && fallbackUrl != null) {
            openOuterApp(activity, fallbackUrl, false);
        }
    }
}
