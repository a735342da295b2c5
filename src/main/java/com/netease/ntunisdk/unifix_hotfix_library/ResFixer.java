/*
 * Both methods reach hidden framework members by reflection through ShareReflectUtil: canLoad only
 * checks that AssetManager.addAssetPath and Resources.mResourcesImpl can be found, and load does
 * the swap. load returns false instead of throwing on any failure.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import java.lang.reflect.Method;

/**
 * Serves the app's resources from the patched APK: a new AssetManager on it replaces the one of
 * the app's Resources, and the loaded APK's resource dir points at it.
 */
public class ResFixer {
    private static final String TAG = "ResFixer";

    public static boolean canLoad(Application application) {
        try {
            ShareReflectUtil.findMethod(AssetManager.class, "addAssetPath", String.class);
            ShareReflectUtil.findField(Resources.class, "mResourcesImpl");
            return true;
        } catch (Exception e) {
            LogUtil.w(TAG, "canLoad: " + e);
            return false;
        }
    }

    public static boolean load(Application application, String newSourceApkPath, String directoryResources) {
        try {
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            Method add = ShareReflectUtil.findMethod(AssetManager.class, "addAssetPath", String.class);
            // addAssetPath answers a cookie, 0 meaning the path was not added; returning here
            // leaves the app's resources untouched.
            if ((Integer) add.invoke(assets, newSourceApkPath) == 0) {
                LogUtil.w(TAG, "load: addAssetPath failed for " + newSourceApkPath);
                return false;
            }
            Resources res = application.getResources();
            Object impl = ShareReflectUtil.findField(Resources.class, "mResourcesImpl").get(res);
            // From here on the live Resources read from the new AssetManager.
            ShareReflectUtil.findField(impl, "mAssets").set(impl, assets);
            Object loadedApk = ShareReflectUtil.findField(application, "mLoadedApk").get(application);
            if (loadedApk != null) {
                // Points later resource loads of the loaded APK at the patch path; skipped when
                // the field is null.
                ShareReflectUtil.findField(loadedApk, "mResDir").set(loadedApk, newSourceApkPath);
            }
            // Makes the Resources refresh against the swapped assets, keeping the current
            // configuration.
            res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
            return true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "load: " + e);
            return false;
        }
    }
}
