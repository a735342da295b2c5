/*
 * Holds one process-wide application Context in a static field so that other code can find the
 * native library folder. init keeps the first application context it gets until clear resets it,
 * and getLibPath builds its path from that context.
 */
package com.netease.cc.ccscreenlivesdk.session;

import android.content.Context;

import com.netease.cc.ccscreenlivesdk.utils.Logger2;

/**
 * 静态应用程序数据
 */

public class AppContext {

    private static boolean initialized = false;
    private static Context appContext;

    /**
     * 初始化上下文
     * @param context
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * 清除
     */
    public static void clear() {
        appContext = null;
    }

    /**
     * 获取SO文件目录
     * @return
     */
    public static String getLibPath() {
        String libPath;

        if (appContext == null) {
            Logger2.log("mAppContext is NULL 0");
            libPath = "";
        } else {
            // Gives the parent of the files folder plus "/lib". For example, a files folder of
            // /data/data/app/files gives /data/data/app/lib.
            libPath = appContext.getFilesDir().getParent() + "/lib";
        }

        return libPath;
    }
}
