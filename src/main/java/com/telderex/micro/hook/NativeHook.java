/*
 * Loads the "hook" native library and sets up ByteHook once per process. Native function hooks are
 * forwarded only after ByteHook reported success. Call init before hookSo; until then, or after a
 * failed init, hookSo logs an error and does nothing.
 */
package com.telderex.micro.hook;

import android.util.Log;

import com.bytedance.android.bytehook.ByteHook;

/**
 * 动态库hook
 */
public class NativeHook {

    //确保初始化只执行一次
    private static boolean sInit;
    //ByteHook是否初始化成功
    private static boolean sInitStatus;

    public static native void nativeHook(String[] libs, String oldFunc, String newFuc, String startReferencedSymbol, String endReferencedSymbol);
    public static native void nativeInit(boolean isDebug);

    private static final String TAG = "NativeHook";

    /**
     * 通过native层hook指定so中的函数，初始化未成功时直接返回
     */
    public static void hookSo(String libs[], String oldFunc, String newFuc, String startReferencedSymbol, String endReferencedSymbol) {
        // sInitStatus becomes true only when ByteHook.init returned 0.
        if (!sInitStatus) {
            Log.e(TAG, "hookSo() sInitStatus=false");
            return;
        }

        nativeHook(libs, oldFunc, newFuc, startReferencedSymbol, endReferencedSymbol);
    }

    /**
     * 初始化-整个生命周期调用一次
     */
    public static void init(boolean isDebug) {
        if (sInit) {
            return;
        }

        try {
            // Set before loading. If loadLibrary or nativeInit throws, later init calls still
            // return early without retrying.
            sInit = true;
            System.loadLibrary("hook");
            nativeInit(isDebug);

            int ret = ByteHook.init(new ByteHook.ConfigBuilder()
                    .setMode(ByteHook.Mode.AUTOMATIC)
                    .setDebug(false)
                    .build());
            // A return of 0 is treated as success. Any other code is logged, and hookSo stays
            // disabled.
            if (ret == 0) {
                sInitStatus = true;
            } else {
                Log.e(TAG, "init() code=" + ret);
            }

        } finally {
        }

    }
}
