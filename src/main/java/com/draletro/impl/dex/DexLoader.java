/*
 * Builds the class loader and the Resources for the plugin package. load picks the package path,
 * either a fixed file under external storage or the path from DexPaths. It creates the
 * DexClassLoader once per process in a static field, and rebuilds the shared
 * ResourceHook.resources from the same path on every call. DexContext copies the static loader
 * after load returns.
 */
package com.draletro.impl.dex;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;

import com.draletro.impl.util.DexPaths;
import com.draletro.impl.util.Logger2;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public final class DexLoader {
    public final Context context;
    /**
     * Static, so every DexLoader and DexContext share one loader; once created it is never
     * replaced.
     */
    public static DexClassLoader classLoader = null;

    public void load() {
        String optDir = DexPaths.getOptLibDir(context);
        File dir = new File(optDir);
        // The optimized-output directory must exist before DexClassLoader writes to it.
        if (!dir.exists()) dir.mkdirs();

        String libSearch = DexPaths.getLibDir(context);

        if (classLoader == null) {
            if (DexPaths.useExternal) {
                String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/lite-plugin/lightplay-sdk-plugin-release.apk";
                // The parent is the loader that defined Context, so plugin classes resolve against
                // platform classes and their own package rather than against the host app's
                // classes.
                classLoader = new DexClassLoader(apkPath, optDir, libSearch, Context.class.getClassLoader());
            } else {
                classLoader = new DexClassLoader(DexPaths.getApkPath(context), optDir, libSearch, Context.class.getClassLoader());
            }
        }

        // The context given to the constructor must be an Application; any other Context type
        // throws ClassCastException here, on the init worker thread.
        Application application = (Application) context;
        Context baseContext = application.getBaseContext();
        String apkPath;
        if (DexPaths.useExternal) {
            apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/lite-plugin/lightplay-sdk-plugin-release.apk";
        } else {
            apkPath = DexPaths.getApkPath(context);
        }
        createResources(baseContext, apkPath);

        Logger2.logDebug("DexLoader", "DexLoader init class: " + context.getClass().getSimpleName()
                + ", classLoader: " + classLoader.getClass().getSimpleName()
                + ", path: " + optDir
                + ", libSearch: " + libSearch);
    }

    /**
     * Creates a fresh AssetManager, adds the package through the hidden addAssetPath method and
     * wraps it with the host's display metrics and configuration. On any failure the previous
     * ResourceHook.resources value stays, which is null on the first call, and the log line still
     * runs.
     */
    public static void createResources(Context context1, String apkPath) {
        synchronized (ResourceHook.class) {
            try {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                method.invoke(assetManager, apkPath);
                ResourceHook.resources = new Resources(assetManager, context1.getResources().getDisplayMetrics(), context1.getResources().getConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.logDebug("ResourceHookManager", "resources init class: " + context1.getClass().getSimpleName()
                    + ", resources: " + ResourceHook.resources
                    + ", path: " + apkPath);
        }
    }

    public DexLoader(Context context) {
        this.context = context;
    }
}
