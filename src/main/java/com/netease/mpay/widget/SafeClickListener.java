/*
 * Base click listener that drops clicks arriving within 500 ms of the last accepted one. It passes
 * statId to PluginHelper.playSound and then calls onSafeClick. lastClickTime is static, so the
 * window is shared by every instance: an accepted click on one view suppresses clicks on any view
 * for 500 ms. enableCustomListener routes accepted clicks through a UiUtils.ThrottledClickListener
 * before dispatch.
 */
package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;

public abstract class SafeClickListener implements View.OnClickListener {

    private static long lastClickTime;

    /**
     * Only accepted clicks update lastClickTime. For clicks at 0, 400 and 800 ms, the click at 400
     * is dropped (400<=500) and the click at 800 is accepted.
     */
    private static boolean isFastClick() {
        long timeElapsed = SystemClock.elapsedRealtime();
        if (timeElapsed - lastClickTime <= 500) {
            return true;
        }

        lastClickTime = timeElapsed;
        return false;
    }

    private boolean useCustomListener = false;
    private UiUtils.ThrottledClickListener customListener;

    private int statId = 1;

    private void dispatchClick(View v) {
        // playSound is called only while statId is positive, and statId starts at 1.
        if (statId > 0) {
            PluginHelper.playSound(statId);
        }
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);

    public SafeClickListener enableCustomListener() {
        useCustomListener = true;
        customListener = new UiUtils.ThrottledClickListener() {

            @Override
            protected void onThrottledClick(View v) {
                dispatchClick(v);
            }

        };
        return this;
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            Logger2.debug("CustomClickListener onClick() ignore!");
            return;
        }

        if (useCustomListener && customListener != null) {
            customListener.onClick(v);
            return;
        }

        dispatchClick(v);
    }

}
