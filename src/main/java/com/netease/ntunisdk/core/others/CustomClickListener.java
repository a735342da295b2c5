package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener; after setUnShivering() it takes one click and drops the ones that follow
 * within half a second.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private boolean unShivering;
    private long lastClick;

    protected abstract void onCustomClick(View v);

    public CustomClickListener setUnShivering() {
        unShivering = true;
        return this;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (unShivering && lastClick != 0 && now - lastClick < 500) {
            return;
        }
        lastClick = now;
        onCustomClick(v);
    }
}
