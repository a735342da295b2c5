/*
 * Static helpers converting between dp, sp and px from the context's display metrics, plus the
 * status bar height.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Unit conversions between dp, sp and px.
 */
public class DisplayUtil {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
     * + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp conversions use scaledDensity, which also follows the user's font size setting.
     */
    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 25 dp when the platform dimen is not found, since getIdentifier returns 0
        // then.
        return id > 0 ? resources.getDimensionPixelSize(id) : dip2px(context, 25);
    }

    /**
     * Keeps the system density: the SDK's screens are laid out in plain dp.
     */
    public static void setCustomDensity(Context context) {
    }
}
