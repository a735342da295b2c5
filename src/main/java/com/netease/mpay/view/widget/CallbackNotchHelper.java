/*
 * Base for providers whose measurement needs no attached view: each public entry point runs the
 * shared base-class routine at once on the calling thread, so subclasses supply only isSupported
 * and measureNotchHeight.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

/**
 * 直接同步执行的实现
 */
public abstract class CallbackNotchHelper extends NotchInsetProvider {
    @Override
    public void requestNotchHeight(Context context, Window window, NotchHeightCallback callback) {
        notifyNotchHeight(context, window, callback);
    }

    @Override
    public void applyNotchPadding(Context context, Window window, PaddingTarget[] views) {
        addNotchPadding(context, window, views);
    }

    @Override
    public void exitFullscreen(Context context, Window window) {
        clearFullscreenFlag(context, window);
    }
}
