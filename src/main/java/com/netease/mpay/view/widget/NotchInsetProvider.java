/*
 * Picks one notch provider for the whole process and lets it report a notch height and push views
 * clear of it. getInstance walks a priority chain of candidates and keeps the first whose
 * isSupported is true, or the empty default below API 26. The chosen instance then serves
 * requestNotchHeight, applyNotchPadding and exitFullscreen. All three funnel into
 * getCachedNotchHeight, which measures through the subclass and reuses a positive result on later
 * calls.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 横屏全屏下的刘海屏适配，为View动态添加margin或padding
 * <p>
 * 按优先级选择实现：
 * 系统标准布局(Android P)
 * 华为
 * 小米Android9.0以下
 * 其他
 */
public abstract class NotchInsetProvider {
    // 缓存的刘海高度，-1表示尚未测量
    private int cachedHeight = -1;

    /**
     * The provider, and with it the cached height, is chosen once; the context given to later
     * calls is not consulted again.
     */
    public static synchronized NotchInsetProvider getInstance(Context context) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotchInsetProvider[] chain = {
                        new DisplayCutoutHelper(),  // Android Pie原生刘海屏适配
                        new HuaweiNotchHelper(),    // Huawei & Honor 处理
                        new MiuiNotchHelper(),      // Xiaomi 处理
                        new ExtraNotchHelper(),
                        new NotchChecker(),
                        new DefaultNotchHelper()    // 最后，无论如何都会使用到的默认实现
                };
                // 依优先级处理
                for (NotchInsetProvider h : chain) {
                    if (h.isSupported(context)) {
                        instance = h;
                        break;
                    }
                }
            } else {
                instance = new DefaultNotchHelper();
            }
        }

        return instance;
    }

    protected final boolean hasCachedHeight() {
        // Only a positive value counts as cached, so a measured 0 is measured again on the next
        // request, for example once insets become available.
        return cachedHeight != -1 && cachedHeight > 0;
    }

    public interface NotchHeightCallback {
        void onNotchHeight(int height);
    }

    protected abstract boolean isSupported(Context context);

    protected abstract int measureNotchHeight(Context context, Window window);

    public abstract void requestNotchHeight(Context context, Window window, NotchHeightCallback callback);

    /**
     * padded chooses between changing the view's padding and changing its margins.
     */
    public static class PaddingTarget {
        public PaddingTarget(View v, boolean pad, int side) {
            view = v;
            padded = pad;
            this.side = side;
        }

        View view;
        boolean padded;
        int side; // 1 left, 2 right, 3 left and right
    }

    public abstract void applyNotchPadding(Context context, Window window, PaddingTarget[] views);

    public abstract void exitFullscreen(Context context, Window window);

    protected final void notifyNotchHeight(Context context, Window window, NotchHeightCallback callback) {
        if (callback != null) {
            callback.onNotchHeight(getCachedNotchHeight(context, window));
        }
    }

    protected final void addNotchPadding(Context context, Window window, PaddingTarget views[]) {
        int notchHeight = getCachedNotchHeight(context, window);
        // With no notch nothing changes, so the array is not touched and may then be empty or
        // null.
        if (notchHeight > 0) {
            // Each entry keeps its top and bottom; side 1 sets left, 2 sets right and 3 sets both.
            // Example: height 80 with side 3 sets left and right to 80. In the margin branch the
            // layout params must be MarginLayoutParams, or the cast throws.
            for (PaddingTarget p : views) {
                if (p == null || p.view == null) {
                    continue;
                }

                if (p.padded) {
                    p.view.setPadding(1 == p.side || 3 == p.side ? notchHeight : p.view.getPaddingLeft(),
                            p.view.getPaddingTop(),
                            2 == p.side || 3 == p.side ? notchHeight : p.view.getPaddingRight(),
                            p.view.getPaddingBottom());
                } else {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) p.view.getLayoutParams();
                    margin.setMargins(1 == p.side || 3 == p.side ? notchHeight : margin.leftMargin,
                            margin.topMargin,
                            2 == p.side || 3 == p.side ? notchHeight : margin.rightMargin,
                            margin.bottomMargin);
                }
            }
        }
    }

    protected final int getCachedNotchHeight(Context context, Window window) {
        if (!hasCachedHeight()) {
            cachedHeight = measureNotchHeight(context, window);
        }
        return cachedHeight;
    }

    protected final void clearFullscreenFlag(Context context, Window window) {
        int notchHeight = getCachedNotchHeight(context, window);
        // The fullscreen flag is cleared only when a notch was found; the window must be non-null
        // in that case.
        if (notchHeight > 0) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
        }
    }

    public static NotchInsetProvider instance;
}
