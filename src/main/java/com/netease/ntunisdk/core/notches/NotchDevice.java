/*
 * Reports the cutout inset of a window, read from its insets on Android P and later.
 */
package com.netease.ntunisdk.core.notches;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * The height of the screen's display cutout, so floats can keep clear of it.
 */
public final class NotchDevice {
    private static final NotchDevice INSTANCE = new NotchDevice();

    public static NotchDevice getInstance(Activity activity) {
        return INSTANCE;
    }

    public int getNotchHeightImpl(Activity activity, Window window) {
        // DisplayCutout exists only from API 28, so older systems return 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return 0;
        }
        // getRootWindowInsets is null before the view is attached, which gives 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // Taking the larger of the top and left insets covers a cutout in portrait and in
        // landscape.
        return cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
    }
}
