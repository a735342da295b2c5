/*
 * Gives the notch height for MIUI devices below Android P. It reads the framework dimen resource
 * named notch_height and falls back to the status bar height when that resource is missing, zero
 * or throws.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;

/**
 * 小米Android9.0以下刘海屏：通过系统属性ro.miui.notch判断
 */
public class MiuiNotchHelper extends CallbackNotchHelper {

    @Override
    protected int measureNotchHeight(Context context, Window window) {
        int notchHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Throwable t) {
            // ignore
        }
        // A resource id of 0 means the dimen does not exist, so the height stays 0 here and the
        // status bar height is used.
        if (notchHeight <= 0) {
            notchHeight = UiUtils.getStatusBarHeight(context, 0);
        }
        return notchHeight;
    }

    @Override
    protected boolean isSupported(Context context) {
        boolean result = false;
        try {
            // Always false from P on; below that only a property value of exactly 1 counts, and a
            // missing property reads as 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return false;
            }
            result = (1 == WidgetUtils.getSystemPropertyInt("ro.miui.notch", 0));
        } catch (Throwable t) {
            // ignore
        }

        return result;
    }
}
