package com.telderex.inner;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telderex.inner.helps.IntegrationHelpers;
import com.telderex.inner.utils.LogUtil;
import com.telderex.inner.wrapper.PluginPackageManager;

public class MicroInnerManager {

    public static void activityInit(Context activity) {
        IntegrationHelpers.updateAssetManagerPaths(activity);
    }

    public static void safeLibraryLoad(String name) {
        IntegrationHelpers.safeLibraryLoad(name);
    }

    public static void attach(Context context) {
        attach(context, null, null);
    }

    public static void attach(Context context, String assetsPath) {
        attach(context, assetsPath, null);
    }

    public static void attach(Context context, String assetsPath, String libPath) {
        attach(context, assetsPath, libPath, 0);
    }

    public static void attach(Context context, String assetsPath, String libPath, int profileMode) {
        IntegrationHelpers.setAssetsPath(assetsPath);
        IntegrationHelpers.setLibPath(libPath);
        IntegrationHelpers.updateSearchPaths(context, profileMode);
    }

    public static void init(Application application) {
        IntegrationHelpers.updateActivityAsset(application);
    }

    public static void setAssetsPath(String assetsPath) {
        IntegrationHelpers.setAssetsPath(assetsPath);
    }

    public static void setLibPath(String libPath) {
        IntegrationHelpers.setLibPath(libPath);
    }

    public static String getAssetsPath(Context root) {
        return IntegrationHelpers.getAssetsPath(root);
    }

    public static String getLibPath(Context root) {
        return IntegrationHelpers.getLibPath(root);
    }

    public static PackageManager getPackageManager(Context base, PackageManager pm) { // NOSONAR
        if (base == null) {
            return pm;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String libPath = getLibPath(base);
            PluginPackageManager pluginPackageManager = PluginPackageManager.get(pm, libPath);
            if (pluginPackageManager.getOriginPackageManager() == pm) {
                return pluginPackageManager;
            }
            return PluginPackageManager.clearAndGet(pm, libPath);
        }
        return pm;
    }

    public static String getPackageCodePath(Context base, String codePath) {
        if (base == null) {
            return codePath;
        }
        return IntegrationHelpers.getPackageCodePath(base);
    }

    public static ApplicationInfo getApplicationInfo(Context base, ApplicationInfo info) {
        if (base == null) {
            return info;
        }
        return IntegrationHelpers.getApplicationInfo(base, info);
    }

    public static void setDebug(boolean debug) {
        LogUtil.enable(debug);
    }
}
