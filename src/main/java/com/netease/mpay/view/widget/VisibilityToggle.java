/*
 * Switches between two views, so clicking either one shows the other. Each toggle is reported with
 * a fastClick flag that is true when viewA is now visible. Both views share this listener, and
 * setExpanded sets the starting state.
 */
package com.netease.mpay.view.widget;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

public class VisibilityToggle extends SafeClickListener {
    public interface ToggleListener {
        void onToggled(boolean fastClick);
    }

    View viewA;
    View viewB;
    ToggleListener listener;

    public VisibilityToggle(View viewA, View viewB, boolean fastToggleExpanded) {
        this.viewA = viewA;
        this.viewB = viewB;

        // Clicks on either view reach onSafeClick through SafeClickListener.
        this.viewA.setOnClickListener(this);
        this.viewB.setOnClickListener(this);

        setExpanded(fastToggleExpanded);
    }

    public VisibilityToggle setListener(ToggleListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onSafeClick(View v) {
        if (viewA.getVisibility() == View.VISIBLE) {
            viewA.setVisibility(View.GONE);
            viewB.setVisibility(View.VISIBLE);
        } else {
            viewA.setVisibility(View.VISIBLE);
            viewB.setVisibility(View.GONE);
        }

        if (listener != null) {
            // Called after the swap, so the flag reflects the new state: a click while viewA is
            // visible reports false.
            listener.onToggled(isFastClick());
        }
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            viewA.setVisibility(View.VISIBLE);
            viewB.setVisibility(View.GONE);
        } else {
            viewA.setVisibility(View.GONE);
            viewB.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFastClick() {
        return viewA != null && viewA.getVisibility() == View.VISIBLE;
    }
}
