/*
 * Reads device facts from Build; getModel turns a null model into "".
 */
package com.netease.glfacedetect.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
