package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.netease.mpay.widget.UiUtils;

/**
 * OPPO notch screens below Android 9.0: the system feature
 * com.oppo.feature.screen.heteromorphism; the notch is as high as the status bar.
 */
public class ExtraNotchHelper extends CallbackNotchHelper {

    @Override
    protected boolean isSupported(Context context) {
        try {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    && context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    protected int measureNotchHeight(Context context, Window window) {
        return UiUtils.getStatusBarHeight(context, 0);
    }
}
