package com.netease.mpay.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.netease.mpay.Logger2;

/**
 * The system WebView the pages run in: too old a one is to be updated from the app store, when
 * one can.
 */
public class UpgradeChecker {
    static final String WEBVIEW_PACKAGE = "com.google.android.webview";
    /** The oldest WebView major version the pages run on. */
    static final int MIN_MAJOR_VERSION = 51;

    /**
     * Whether the installed WebView is older than the pages need.
     */
    public static boolean needsCheck() {
        String version = getVersionName();
        return version != null && majorVersion(version) < MIN_MAJOR_VERSION;
    }

    /**
     * Whether an app store can update the WebView.
     */
    public static boolean needsUpgrade(Activity activity) {
        return storeIntent().resolveActivity(activity.getPackageManager()) != null;
    }

    public static void startUpgrade(Activity activity) {
        try {
            activity.startActivity(storeIntent());
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    private static Intent storeIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEBVIEW_PACKAGE));
    }

    private static String getVersionName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null ? null : info.versionName;
    }

    private static int majorVersion(String version) {
        try {
            int dot = version.indexOf('.');
            return Integer.parseInt(dot < 0 ? version : version.substring(0, dot));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
