/*
 * Makes files unpacked under the app's data directory usable as if they had shipped in the APK:
 * the lib folder is searched first for native libraries, and an extra assets apk is added to
 * AssetManagers. Paths default to yike/app_assets and yike/app_lib next to the files dir unless
 * setAssetsPath or setLibPath give non-empty overrides, so those setters must run before the paths
 * are read. updateSearchPaths records the context that safeLibraryLoad needs; until it has run,
 * safeLibraryLoad falls back to System.loadLibrary. Reflection failures are logged and swallowed,
 * leaving the app on its built-in paths.
 */
package com.telderex.inner.helps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.telderex.inner.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lets the app use the game resources that the one-install download unpacks: the assets apk
 * (yike/app_assets/assets_ext.apk) joins each AssetManager and the so folder (yike/app_lib) joins
 * the native library search path.
 */
public class IntegrationHelpers {

    private static final String TAG = "IntegrationHelpers";
    private static final String YIKE_ASSETS = "yike/app_assets";
    private static final String YIKE_LIB = "yike/app_lib";
    private static final String ASSETS_APK = "assets_ext.apk";

    private static String sAssetsPath;
    private static String sLibPath;
    /**
     * Set by updateSearchPaths; while it is null, safeLibraryLoad skips the downloaded folder.
     */
    private static Context sContext;

    public static void setAssetsPath(String assetsPath) {
        sAssetsPath = assetsPath;
    }

    public static void setLibPath(String libPath) {
        sLibPath = libPath;
    }

    public static String getAssetsPath(Context root) {
        return !TextUtils.isEmpty(sAssetsPath) ? sAssetsPath : besideFilesDir(root, YIKE_ASSETS);
    }

    public static String getLibPath(Context root) {
        return !TextUtils.isEmpty(sLibPath) ? sLibPath : besideFilesDir(root, YIKE_LIB);
    }

    /**
     * The folder sits beside files, not inside it: a files dir of /data/user/0/pkg/files gives
     * /data/user/0/pkg/yike/app_lib.
     */
    private static String besideFilesDir(Context root, String name) {
        return new File(root.getFilesDir().getParentFile(), name).getAbsolutePath();
    }

    private static File assetsApk(Context context) {
        return new File(getAssetsPath(context), ASSETS_APK);
    }

    /**
     * Puts the lib folder first in the app class loader's native search path and adds the assets
     * apk to the application's AssetManager.
     */
    public static void updateSearchPaths(Context context, int profileMode) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LogUtil.d(TAG, "updateSearchPaths mode=" + profileMode);
        File libDir = new File(getLibPath(sContext));
        try {
            // The class loader's pathList holds a nativeLibraryDirectories list that is searched
            // in order when a library is looked up by name, so putting the folder first makes its
            // copies win over the APK's.
            Object pathList = field(context.getClassLoader(), "pathList");
            Field dirsField = findField(pathList.getClass(), "nativeLibraryDirectories");
            Object dirs = dirsField.get(pathList);
            // If the field holds something other than a Collection, it is left unchanged.
            if (dirs instanceof Collection) {
                @SuppressWarnings("unchecked")
                Collection<File> list = (Collection<File>) dirs;
                // When the folder is already present nothing happens, which keeps repeated calls
                // from adding duplicates. The list is cleared and refilled rather than replaced,
                // so the path list keeps the same object.
                if (!list.contains(libDir)) {
                    List<File> updated = new ArrayList<>();
                    updated.add(libDir);
                    updated.addAll(list);
                    list.clear();
                    list.addAll(updated);
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "native search path not updated: " + e);
        }
        // The asset step runs even when the native path update failed.
        updateAssetManagerPaths(sContext);
    }

    /**
     * Adds the downloaded assets apk to this context's AssetManager, when it is there.
     */
    public static void updateAssetManagerPaths(Context context) {
        File apk = assetsApk(context);
        // Until the apk has been unpacked this does nothing, so calling it early only skips the
        // asset path.
        if (!apk.isFile()) {
            return;
        }
        try {
            AssetManager assets = context.getAssets();
            // addAssetPath is a hidden AssetManager method, reached by reflection; a failure is
            // only logged.
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            addAssetPath.invoke(assets, apk.getAbsolutePath());
        } catch (Exception e) {
            LogUtil.d(TAG, "addAssetPath failed: " + e);
        }
    }

    /**
     * Every activity created from now on also sees the downloaded assets.
     */
    public static void updateActivityAsset(Application application) {
        // Only activities created after this registration are covered; activities already running
        // keep their AssetManager as it was.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                updateAssetManagerPaths(activity);
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Loads lib{name}.so from the downloaded lib folder when it is there, else from the app.
     */
    public static void safeLibraryLoad(String name) {
        // The file name follows System.loadLibrary's naming, so the name game looks for
        // libgame.so; System.load needs an absolute path.
        if (sContext != null) {
            File so = new File(getLibPath(sContext), "lib" + name + ".so");
            if (so.isFile()) {
                System.load(so.getAbsolutePath());
                return;
            }
        }
        System.loadLibrary(name);
    }

    public static String getPackageCodePath(Context base) {
        File apk = assetsApk(base);
        // Once the assets apk exists, it is reported as the package code path instead of the
        // installed APK.
        return apk.isFile() ? apk.getAbsolutePath() : base.getApplicationInfo().sourceDir;
    }

    /**
     * The info with nativeLibraryDir pointing at the downloaded lib folder once it exists.
     */
    public static ApplicationInfo getApplicationInfo(Context base, ApplicationInfo info) {
        File libDir = new File(getLibPath(base));
        if (info != null && libDir.isDirectory()) {
            // A copy is changed so the ApplicationInfo passed in stays untouched; a null info or a
            // missing folder returns the argument itself.
            ApplicationInfo copy = new ApplicationInfo(info);
            copy.nativeLibraryDir = libDir.getAbsolutePath();
            return copy;
        }
        return info;
    }

    private static Object field(Object target, String name) throws Exception {
        return findField(target.getClass(), name).get(target);
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the class hierarchy because getDeclaredField sees only a class's own fields;
        // the match is made accessible before it is returned.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
