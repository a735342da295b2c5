/*
 * Sets up native function hooking once and then forwards hook requests to the native library. init
 * loads the hook library, runs the native setup and configures ByteHook in automatic mode. hookSo
 * reaches native code only after ByteHook.init has returned 0, so init must be called first. A
 * hookSo call made before init, or after a failed init, only logs an error.
 */
package com.tencent.tcr.micro.updatesdk.hook;

import common.util.log.LogUtil;

import com.bytedance.android.bytehook.ByteHook;

public class NativeHook {
    private static final String TAG = "NativeHook ";
    /**
     * Set before any loading step, so every later init call returns at once, even when the first
     * attempt failed.
     */
    private static boolean sInited = false;
    private static boolean sInitStatus = false;

    private static native void nativeHook(String[] hookPtrSymbols, String soName, String soSymbol, String hookFunctionName, String originFunctionName);

    private static native void nativeInit(boolean debuggable);

    public static void hookSo(String[] hookPtrSymbols, String soName, String soSymbol, String hookFunctionName, String originFunctionName) {
        if (sInitStatus) {
            nativeHook(hookPtrSymbols, soName, soSymbol, hookFunctionName, originFunctionName);
        } else {
            LogUtil.error("NativeHook hookSo() sInitStatus=false");
        }
    }

    public static synchronized void init(boolean debuggable) {
        synchronized (NativeHook.class) {
            if (!sInited) {
                sInited = true;
                System.loadLibrary("hook");
                nativeInit(debuggable);
                ByteHook.ConfigBuilder config = new ByteHook.ConfigBuilder();
                config.setMode(ByteHook.Mode.AUTOMATIC);
                config.b(false);
                int ret = ByteHook.init(config.build());
                if (ret != 0) {
                    LogUtil.error("NativeHook init() code=" + ret);
                    return;
                }
                sInitStatus = true;
            }
        }
    }
}
