/*
 * Lets the user drag a float window by its view. On press, it pins the window to top-left gravity
 * and records the touch point and the window position. On each move, it places the window at that
 * start position plus the finger's travel, clamped to the screen. It reads and writes
 * FloatWindow2's layoutParams directly and pushes changes through its windowManager, so the window
 * must already be added before touches arrive.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public final class FloatDragListener implements View.OnTouchListener {

    /**
     * 被拖动的浮窗
     */
    final FloatWindow2 floatWindow;

    /**
     * Raw touch point and window x/y at press time; each move is measured against these values.
     */
    private int origX, origY, offsetX, offsetY;

    public FloatDragListener(FloatWindow2 floatWindow) {
        this.floatWindow = floatWindow;
        origX = origY = offsetX = offsetY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //记录下按下位置坐标
                if (floatWindow.layoutParams.gravity != (Gravity.LEFT | Gravity.TOP)) {
                    floatWindow.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    int[] loc = new int[2];
                    floatWindow.floatView.getLocationOnScreen(loc);
                    floatWindow.layoutParams.x = loc[0];
                    floatWindow.layoutParams.y = loc[1];
                    floatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
                }
                origX = (int) ev.getRawX();
                origY = (int) ev.getRawY();
                offsetX = floatWindow.layoutParams.x;
                offsetY = floatWindow.layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                //处于按下状态就修改坐标值
                int newX = (int) ev.getRawX();
                int newY = (int) ev.getRawY();
                int diffX = newX - origX;
                int diffY = newY - origY;
                // Clamp example: with screen width 1080, view width 200 and start x 900, moving
                // the finger +100 gives 1000, which is limited to 1080 - 200 = 880.
                floatWindow.layoutParams.x = Math.min(Math.max(offsetX + diffX, 0), getDisplayMetrics(floatWindow.activity).widthPixels - floatWindow.floatView.getWidth());
                floatWindow.layoutParams.y = Math.min(Math.max(offsetY + diffY, 0), getDisplayMetrics(floatWindow.activity).heightPixels - floatWindow.floatView.getHeight());
                floatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
                break;
            default:
                break;
        }
        //返回true,说明已消耗,不会继续传递事件
        return true;
    }

    /**
     * 获取屏幕尺寸，API 17 及以上包含系统装饰区域
     */
    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics;
    }
}
