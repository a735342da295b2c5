package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;

import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.io.File;

/**
 * Loads the code of the patched APK into the app class loader; optimised dex goes to the new
 * APK's dir and the old one's is dropped.
 */
public class DexFixer {
    private static final String TAG = "DexFixer";

    public static boolean load(Application application, String newSourceApkPath, String oldDexDir, String newDexDir) {
        File apk = new File(newSourceApkPath);
        if (!apk.isFile()) {
            LogUtil.w(TAG, "load: no apk at " + newSourceApkPath);
            return false;
        }
        File optDir = new File(newDexDir, "oat");
        if (!FileHelper.prepareDir(optDir)) {
            return false;
        }
        if (!new File(oldDexDir).equals(new File(newDexDir))) {
            FileHelper.deleteRecursive(new File(oldDexDir, "oat"));
        }
        // the app's own APK holds the running code already
        if (apk.getAbsolutePath().equals(application.getPackageResourcePath())) {
            return true;
        }
        try {
            SystemClassLoaderAdder.installDex(application.getClassLoader(), apk, optDir);
            return true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "load: " + e);
            return false;
        }
    }
}
