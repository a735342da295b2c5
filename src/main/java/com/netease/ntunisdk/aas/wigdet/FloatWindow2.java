/*
 * Holds the state of a floating time badge shown over an activity: its view, window parameters,
 * text views and visibility. applyGravity positions the badge either from the anti-addiction
 * config offsets or at the top-left corner. While the badge is marked visible, updateCountdown
 * refreshes the time label on the UI thread, using formatLeftTime to turn seconds into minutes.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.R;

public final class FloatWindow2 {
    public final Activity activity;

    /**
     * An extra top margin used only in the default top-left layout, and only in portrait when it
     * is positive.
     */
    public int topOffset;

    public View floatView;

    public WindowManager windowManager;

    public android.view.WindowManager.LayoutParams layoutParams;

    public TextView timeView;

    public TextView detailView;

    /**
     * When false, updateCountdown drops the update without touching the view.
     */
    public boolean visible;

    /**
     * Called by FloatClickAction when the float view is clicked; it may be null.
     */
    public OnFloatClickListener clickListener;

    public interface OnFloatClickListener{
        void onFloatClick();
    }

    public FloatWindow2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs layoutParams to be set first and changes only that object. The new position shows only
     * once the params are applied to the window.
     */
    public final void applyGravity() {
        if (activity == null || layoutParams == null) {
            return;
        }
        AASConfig config = AntiAddiction.getInstance().getConfig();
        if (config != null && config.isFloatGravityValid()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //刘海屏手机强制竖屏状态下向下延伸
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Horizontal and vertical gravity are combined with OR, so x 3 with y 1 gives RIGHT |
            // TOP, each axis taking its own config offset.
            int xGravity = config.getFloatXGravity();
            switch (xGravity) {
                case 1: // 左
                    layoutParams.gravity = Gravity.LEFT;
                    layoutParams.x = config.getFloatXOffset();
                    break;
                case 2: // 居中
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.x = config.getFloatXOffset();
                    break;
                case 3: // 右
                    layoutParams.gravity = Gravity.RIGHT;
                    // For RIGHT gravity, x counts from the right edge, so a positive config offset
                    // already points inward consistently.
                    layoutParams.x = config.getFloatXOffset();
                    break;
            }
            int yGravity = config.getFloatYGravity();
            switch (yGravity) {
                case 1: // 上
                    layoutParams.gravity = layoutParams.gravity | Gravity.TOP;
                    layoutParams.y = config.getFloatYOffset();
                    break;
                case 2: // 居中
                    layoutParams.gravity = layoutParams.gravity | Gravity.CENTER_VERTICAL;
                    layoutParams.y = config.getFloatYOffset();
                    break;
                case 3: // 下
                    layoutParams.gravity = layoutParams.gravity | Gravity.BOTTOM;
                    layoutParams.y = config.getFloatYOffset();
                    break;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //刘海屏手机不延伸到刘海区域
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            // Without a valid config the badge sits at the top-left, kept out of the cutout area.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = 0;
            if (!AasUtils.isLandscape(activity) && topOffset > 0) {
                layoutParams.y = topOffset;
            }
        }
    }

    /**
     * 更新浮标上显示的剩余时长
     */
    public final void updateCountdown(final long leftSeconds) {
        // Both guards run on the calling thread. The timeView check runs later, on the UI thread.
        if (!visible) {
            return;
        }
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeView == null) {
                    return;
                }
                timeView.setText(formatLeftTime(leftSeconds));
            }
        });
    }

    public final String formatLeftTime(long seconds) {
        if (activity == null) {
            return "";
        }
        // For example, 61 s gives 2, 60 s gives 1 and 0 s gives 0.
        String leftMinutes = String.valueOf((seconds + 59) / 60);
        //剩余秒数向上取整为分钟
        String floatTime = AntiAddictionPlugin.getPluginManager().getString(activity,
                R.string.noah_game__aas_countdown_float_left_time, leftMinutes);
        return floatTime;
    }
}
