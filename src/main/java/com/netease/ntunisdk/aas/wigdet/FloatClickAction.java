/*
 * Routes a click on the float view to the owning FloatWindow2's clickListener, doing nothing when
 * none is set.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

public final class FloatClickAction extends ActionClickListener {

    final FloatWindow2 floatWindow;

    public FloatClickAction(FloatWindow2 floatWindow) {
        this.floatWindow = floatWindow;
    }

    @Override
    void onActionClick(View v) {
        if (null != floatWindow.clickListener) {
            floatWindow.clickListener.onFloatClick();
        }
    }
}
