/*
 * Fallback provider that reports no notch: it accepts every device, answers height requests with 0
 * at once, and leaves padding and fullscreen flags untouched.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

/**
 * 无刘海适配的默认实现
 */
public class DefaultNotchHelper extends NotchInsetProvider {

    /**
     * Returning true lets it end the selection chain in NotchInsetProvider.getInstance, so
     * selection on API 26 and above never leaves the instance null.
     */
    @Override
    protected boolean isSupported(Context context) {
        return true;
    }

    @Override
    protected int measureNotchHeight(Context context, Window window) {
        return 0;
    }

    @Override
    public void requestNotchHeight(Context context, Window window, NotchHeightCallback callback) {
        // A null callback is simply ignored.
        if (callback != null) {
            callback.onNotchHeight(0);
        }
    }

    @Override
    public void applyNotchPadding(Context context, Window window, PaddingTarget[] views) {

    }

    @Override
    public void exitFullscreen(Context context, Window window) {

    }
}
