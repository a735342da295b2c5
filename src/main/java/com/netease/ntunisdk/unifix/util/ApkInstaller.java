/*
 * Records the version code of an APK file, opens up file permissions on the APK and its folder,
 * then hands the file to the system package installer through an ACTION_VIEW intent. On Android N
 * and later the file is passed as a FileProvider content URI with a read grant. Earlier versions
 * pass a plain file URI. The installer starts only if some activity resolves the intent, and
 * failures are printed or logged rather than thrown.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ApkInstaller {

    /**
     * Masking with 0xFFFF keeps only the low 16 bits, so the id is always in 0..65535, even for
     * the one hash whose Math.abs stays negative.
     */
    public static final int handlerId = Math.abs("HandlerApkUtils".hashCode()) & 0xFFFF;

    public static void installApk(Activity activity, String apkPath) {
        // Get version number
        PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // An archive the package manager cannot parse gives null and stores 0. On P and later the
        // long version code is narrowed to int.
        long versionCode = packageInfo != null ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? packageInfo.versionCode : (int)packageInfo.getLongVersionCode()) : 0L;
        // This is stored before the existence check below, so a missing file still records its
        // value, which is 0.
        ConfigStore.putOtherInfo(UniFixUtils.getDir(activity),"overlay_install_version_code", Long.valueOf(versionCode));

        Logger2.info("HandlerApkUtils", "realInstall");
        Logger2.info("HandlerApkUtils", "installApk: " + apkPath);

        try {
            String apk_path = apkPath.substring(0, apkPath.lastIndexOf(File.separator));
            // chmod 755 on the parent folder lets other users enter it. A failure is only printed,
            // and the install still goes on.
            Process p = Runtime.getRuntime().exec("chmod 755 " + apk_path);
            p.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        try {
            // Mode 644 makes the APK readable by other users, while only the owner may write it.
            String newCmd = "chmod 644 " + apkPath;
            Process p = Runtime.getRuntime().exec(newCmd);
            p.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        File toInstall = new File(apkPath);
        if (!toInstall.exists()) {
            Logger2.info("HandlerApkUtils", "installApk: " + apkPath);
            return;
        }


        final Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            Uri mUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".unifix.fileProvider", toInstall);
            }else {
                mUri = Uri.fromFile(toInstall);
            }

            install.setDataAndType(mUri, "application/vnd.android.package-archive");
            // Checking for a resolving activity first avoids ActivityNotFoundException when no
            // installer handles the APK MIME type.
            List<ResolveInfo> infoList = activity.getPackageManager().queryIntentActivities(install, 0);
            if (infoList.size() > 0) {
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HookManager.startActivity(activity, install);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.warn("HandlerApkUtils", "installApk Throwable : " + e.getMessage());
        }

    }
}
