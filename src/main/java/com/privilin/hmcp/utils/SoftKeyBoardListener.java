package com.privilin.hmcp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's visible height to tell when the soft keyboard shows: a drop of more
 * than a quarter of the screen is a docked keyboard of that height, a smaller drop a floating
 * one.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShowHeight(int height);

        void keyBoardFlowMode();
    }

    private static int sVisibleHeight;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                if (sVisibleHeight == 0) {
                    sVisibleHeight = visibleHeight;
                    return;
                }
                if (sVisibleHeight == visibleHeight) {
                    return;
                }
                int drop = sVisibleHeight - visibleHeight;
                if (drop > rootView.getHeight() / 4) {
                    listener.keyBoardShowHeight(drop);
                } else if (drop > 0) {
                    listener.keyBoardFlowMode();
                }
                if (drop < 0) {
                    sVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /** Forgets the measured height, e.g. after the screen turned. */
    public static void clearVisibleHeight() {
        sVisibleHeight = 0;
    }
}
