package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.netease.mpay.widget.UiUtils;

/**
 * vivo notch screens below Android 9.0: android.util.FtFeature reports feature 0x20; the notch
 * is as high as the status bar.
 */
public class NotchChecker extends CallbackNotchHelper {

    @Override
    protected boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(feature, 0x20);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    protected int measureNotchHeight(Context context, Window window) {
        return UiUtils.getStatusBarHeight(context, 0);
    }
}
