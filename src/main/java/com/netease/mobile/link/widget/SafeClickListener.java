/*
 * Base click listener that plays a click sound and then runs the subclass's onCustomClick. After
 * enableDelegate the click goes first to a DeviceUtil.ClickCallback, whose onClicked leads back to
 * the same sound-and-handler path.
 */
package com.netease.mobile.link.widget;

import android.view.View;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;

/**
 * 安全的按钮click事件，可通过enableDelegate开启一层click委派者。
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private boolean enabled = false;
    /**
     * Private and only ever set to 1, so dispatchClick plays the sound before every handler call.
     */
    private int clickLevel = 1;
    private DeviceUtil.ClickCallback delegate;

    /**
     * 实际的点击处理
     */
    protected abstract void onCustomClick();

    private void dispatchClick() {
        if (this.clickLevel > 0) {
            SoundPlayer.getInstance().playClickSound();
        }
        onCustomClick();
        Logger2.log(("CustomClickListener innerCustomClick() is called!"));
    }

    /**
     * Returns this so the call can be chained onto the listener's construction.
     */
    public final SafeClickListener enableDelegate() {
        this.enabled = true;
        delegate = new DeviceUtil.ClickCallback() {
            @Override
            public final void onClicked() {
                dispatchClick();
            }
        };
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clicks go straight to dispatchClick unless enableDelegate has been called.
        if (enabled && this.delegate != null) {
            this.delegate.onClick(v);
        }else {
            dispatchClick();
        }
    }
}
