/*
 * Reads the display cutout from a window's root insets on Android P and later and passes the work
 * on to methods inherited from NotchInsetProvider. Each public request wraps its work in a small
 * Runnable and sends it through runWhenAttached. That method runs the task at once when a height
 * is already cached, and otherwise posts it to the decor view so the insets are read once the view
 * can supply them. measureNotchHeight is the only method that touches DisplayCutout; the tasks
 * only call back into inherited methods.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class DisplayCutoutHelper extends NotchInsetProvider {

    private View getDecorView(Window window) {
        return window != null ? window.getDecorView() : null;
    }

    /**
     * When no height is cached and the window or its decor view is null, the task is dropped and
     * nothing runs. View.post queues the runnable on the UI thread, and holds it until attachment
     * if the view is not yet attached.
     */
    private void runWhenAttached(Window window, Runnable r) {
        if (hasCachedHeight()) {
            r.run();
        } else {
            final View view = getDecorView(window);
            if (view != null) {
                view.post(r);
            }
        }
    }

    /**
     * Returns the largest of the top, left and right safe insets, so a cutout on the side in
     * landscape also counts; for example top 0, left 90, right 0 gives 90. The bottom inset is
     * never looked at. Below P, with no root insets or no cutout, or when anything throws, the
     * result is 0.
     */
    @Override
    protected int measureNotchHeight(Context context, Window window) {
        int notchHeight = 0;
        try {
            final View view = getDecorView(window);
            DisplayCutout cutout = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && view != null) {
                WindowInsets insets = view.getRootWindowInsets();
                if (insets != null) {
                    cutout = insets.getDisplayCutout();
                }

                if (cutout != null) {
                    // 先以最大的为top值吧
                    notchHeight = cutout.getSafeInsetTop();
                    if (notchHeight < cutout.getSafeInsetLeft()) {
                        notchHeight = cutout.getSafeInsetLeft();
                    }
                    if (notchHeight < cutout.getSafeInsetRight()) {
                        notchHeight = cutout.getSafeInsetRight();
                    }

                    if (notchHeight <= 0) {
                        notchHeight = 0;
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        return notchHeight;
    }

    private class NotchHeightTask implements Runnable {
        NotchHeightTask(Context c, Window w, NotchHeightCallback cb) {
            context = c;
            window = w;
            callback = cb;
        }

        @Override
        public void run() {
            notifyNotchHeight(context, window, callback);
        }

        private Context context;
        private Window window;
        private NotchHeightCallback callback;
    }

    @Override
    public void requestNotchHeight(Context context, Window window, NotchHeightCallback callback) {
        runWhenAttached(window, new NotchHeightTask(context, window, callback));
    }

    private class NotchPaddingTask implements Runnable {
        NotchPaddingTask(Context c, Window w, PaddingTarget views[]) {
            context = c;
            window = w;
            targets = views;
        }

        @Override
        public void run() {
            addNotchPadding(context, window, targets);
        }

        private Context context;
        private Window window;
        private PaddingTarget[] targets;
    }

    @Override
    public void applyNotchPadding(Context context, Window window, PaddingTarget[] targets) {
        runWhenAttached(window, new NotchPaddingTask(context, window, targets));
    }

    /**
     * Support depends only on the API level, not on whether the screen actually has a cutout.
     */
    @Override
    protected boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private class FullscreenExitTask implements Runnable {
        FullscreenExitTask(Context context, Window window) {
            this.context = context;
            this.window = window;
        }

        @Override
        public void run() {
            clearFullscreenFlag(context, window);
        }

        private Context context;
        private Window window;
    }

    @Override
    public void exitFullscreen(Context context, Window window) {
        runWhenAttached(window, new FullscreenExitTask(context, window));
    }
}
