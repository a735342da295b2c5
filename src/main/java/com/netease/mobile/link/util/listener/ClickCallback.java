package com.netease.mobile.link.util.listener;

import android.view.View;

/**
 * A click handler that needs no view: used where the input's keyboard action or a button
 * triggers the same step.
 */
public abstract class ClickCallback implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        onClick();
    }

    public abstract void onClick();
}
