/*
 * Wraps a native library and ByteHook. The init method loads the hook library, runs its native
 * setup and starts ByteHook once, recording the outcome in static flags. hookSo then forwards hook
 * requests to native code only if that start succeeded.
 */
package com.telderex.micro.hotsdk.hook;

import android.util.Log;

import com.bytedance.android.bytehook.ByteHook;

public class NativeHook {

    private static final String TAG = "NativeHook";

    /**
     * sInit stops init from running twice; sInitStatus becomes true only when ByteHook.init
     * returns 0.
     */
    private static boolean sInit = false;//native层Hook是否已经初始化
    private static boolean sInitStatus = false;

    public static native void nativeInit(boolean isDebug);

    public static native void nativeHook(String[] path,
                                         String symbol,
                                         String newFunc,
                                         String oldFunc,
                                         String errorMessage);

    public static void hookSo(String[] libs, String symName, String newFuncAddress, String oldFuncAddress, String errorMessage) {
        // Calls made before a successful init, or after a failed one, are logged and dropped.
        if (!sInitStatus) {
            Log.e(TAG, "hookSo() sInitStatus=false");
            return;
        }
        nativeHook(libs, symName, newFuncAddress, oldFuncAddress, errorMessage);
    }

    public static void init(boolean isDebug) {
        if (sInit) {
            return;
        }
        try {
            //当第一次使用该NativeHook工具类时, load该对应的so动态库，同时调用native的init()方法
            //只有初始化成功了,后续对指定libs的hook才会生效
            sInit = true;

            System.loadLibrary("hook");
            nativeInit(isDebug);

            ByteHook.ConfigBuilder builder = new ByteHook.ConfigBuilder()
                    .setMode(ByteHook.Mode.AUTOMATIC)//AUTOMATIC模式
                    .setDebug(false);
            int result = ByteHook.init(builder.build()); //init()
            if (result == 0) {
                sInitStatus = true;
            } else {
                Log.e(TAG, "init() code=" + result);
            }
        } finally {
        }
    }

}
