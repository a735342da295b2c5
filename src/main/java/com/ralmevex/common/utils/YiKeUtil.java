/*
 * Holds the application, a context and status flags in public static fields, with no accessors or
 * locking.
 */
package com.ralmevex.common.utils;

import android.app.Application;
import android.content.Context;

public class YiKeUtil {

    public static Application sApp;
    public static Context sContext;

    /**
     * Only this field and the next are volatile, so only their writes are guaranteed visible
     * across threads.
     */
    public static volatile boolean isGoClear;  //标记是否执行了clear操作
    public static volatile boolean isBackstage; //是否在后台
    public static boolean isTinkerRunning;//标识Tinker是否在执行合成
    public static boolean isTinkerSuccess;//标识Tinker是否合成成功
    public static boolean isFullDownload = false;
    public static boolean isQueueDownload = false;
}
