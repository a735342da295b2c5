/*
 * Builds and starts intents for installing a downloaded APK through the app's file provider and
 * for opening an app's settings page, checks picture-in-picture, and formats byte counts, speeds
 * and play times. Paths may be absolute or relative to the app's files folder. install checks that
 * a file exists before building its intent, and startActivity adds the new-task flag and logs
 * rather than throws when starting fails. The orientation and session checks read global app
 * state.
 */
package com.valtetor.cloud.game.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;

import java.io.File;
import java.util.Locale;

/**
 * Intents (install, open, settings) and the formatting of sizes, speeds and times.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Must match the authority the file provider is declared with, or getUriForFile throws; e.g.
     * package a.b gives a.b.mcg.fileprovider.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".mcg.fileprovider";
    }

    /**
     * The downloaded full game, for the package or download url the caller names.
     */
    public static String getApkPath(String key) {
        return GameConfig.getInstance().getApkPath();
    }

    public static String getFilePath(String path) {
        return resolvePath(path);
    }

    /**
     * An absolute path as is; a relative one under the app's files folder.
     */
    public static String resolvePath(String path) {
        // Null or empty paths come back unchanged; e.g. "x/g.apk" becomes the files folder path
        // plus /x/g.apk.
        if (TextUtils.isEmpty(path) || path.startsWith("/")) {
            return path;
        }
        return new File(MicroApp.getInstance().getFilesDir(), path).getAbsolutePath();
    }

    public static Intent buildInstallIntent(String path) {
        Context context = MicroApp.getInstance();
        // A content URI rather than a file URI is handed to the installer, and the read-grant flag
        // lets the installer open it.
        Uri uri = FileProvider.getUriForFile(context, getAuthority(context), new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void startActivity(Context context, Intent intent) {
        try {
            // The flag lets a non-activity context, such as the application, start the intent; any
            // failure, e.g. no matching activity, is logged and swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.eTag("IntentUtils", e);
        }
    }

    public static void install(Context context, String path) {
        // A missing or non-file path is logged and ignored, so the caller gets no signal of
        // failure.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            LogUtils.dTag("IntentUtils", "no apk at " + path);
            return;
        }
        startActivity(context, buildInstallIntent(path));
    }

    public static void installApk(Context context, String path) {
        install(context, path);
    }

    /**
     * Opens a downloaded file: an APK goes to the installer.
     */
    public static void openFile(Context context, String path) {
        // Every path is handed to the installer; the file type is not checked.
        install(context, path);
    }

    public static void openAppSettings(Context context, String packageName) {
        // The package: URI opens that app's details page; the new-task flag comes from
        // startActivity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        startActivity(context, intent);
    }

    public static boolean isPipSupported(Activity activity) {
        // Picture-in-picture needs API 26 (O) and the device feature.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * Picture-in-picture is supported and the user allows it for this app.
     */
    public static boolean canEnterPip(Activity activity) {
        if (!isPipSupported(activity)) {
            return false;
        }
        // Support alone is not enough: the user can switch the app op off, and only MODE_ALLOWED
        // counts; a null service gives false.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                activity.getApplicationInfo().uid, activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isLandscape() {
        return MicroApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the cloud game session is up (it has a cloud instance id).
     */
    public static boolean isPlaying() {
        return !TextUtils.isEmpty(MicroApp.getInstance().getCid());
    }

    public static String formatSize(long bytes) {
        // Units step by 1024 and show two decimals; e.g. 1,572,864 bytes is 1.50MB, 1023 is 1023B,
        // and negative values fall through to plain bytes.
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
        } else if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        } else if (bytes >= 1024L) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        return bytes + "B";
    }

    public static String formatSpeed(long bytesPerSecond) {
        // e.g. 131,072 bytes per second gives 128.00KB/s.
        return formatSize(bytesPerSecond) + "/s";
    }

    /**
     * Remaining play time as HH:mm:ss.
     */
    public static String formatPlayTime(long millis) {
        // Negative input clamps to 0 and hours do not wrap at 24; e.g. 3,725,000 ms is 3725 s,
        // shown as 01:02:05.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
