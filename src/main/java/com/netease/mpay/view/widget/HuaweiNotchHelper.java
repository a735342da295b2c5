/*
 * Reads the notch size through a vendor utility class looked up by reflection from the context's
 * class loader. isSupported asks the same class whether the screen has a notch, and any reflection
 * failure yields false.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.widget.UiUtils;

import java.lang.reflect.Method;

/**
 * 华为刘海屏：通过HwNotchSizeUtil反射获取
 */
public class HuaweiNotchHelper extends CallbackNotchHelper {

    @Override
    protected int measureNotchHeight(Context context, Window window) {
        int notchHeight;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");

            int[] result = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
            // Index 1 of the returned array is taken as the height; a missing class or method, or
            // a short array, lands in the catch and gives 0.
            notchHeight = result[1];
        } catch (Throwable t) {
            notchHeight = 0;
        }
        // A zero or negative result falls back to the status bar height from UiUtils.
        if (notchHeight <= 0) {
            notchHeight = UiUtils.getStatusBarHeight(context, 0);
        }
        return notchHeight;
    }

    @Override
    protected boolean isSupported(Context context) {
        boolean result = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            result = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Throwable t) {
            // ignore
        }
        return result;
    }
}
