/*
 * Starts a new thread per call that loads the APK with DexFile.loadDex so its dex is compiled into
 * outDir. The callback hears onStart, then onSuccess or onFail, on that worker thread rather than
 * the caller's.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import java.io.File;

/**
 * Compiles the new APK's dex ahead of the restart, on a worker thread, into the given folder.
 */
public class DexOptimizer {
    public interface OptimizeCallback {
        void onStart(File dexFile);

        void onSuccess(File dexFile, File optFile);

        void onFail(File dexFile);
    }

    public static void optimizeDex(Context context, final File apk, final File outDir, final OptimizeCallback callback) {
        new Thread(() -> {
            callback.onStart(apk);
            // app.apk becomes outDir/app.dex; a name without .apk just gets .dex appended.
            File opt = new File(outDir, apk.getName().replaceAll("\\.apk$", "") + ".dex");
            try {
                dalvik.system.DexFile dex = dalvik.system.DexFile.loadDex(apk.getPath(), opt.getPath(), 0);
                dex.close();
                callback.onSuccess(apk, opt);
            } catch (Throwable e) {
                Logger2.warn("DexOptimizer", "optimizeDex " + apk + ": " + e);
                callback.onFail(apk);
            }
        }, "unifix-dexopt").start();
    }
}
