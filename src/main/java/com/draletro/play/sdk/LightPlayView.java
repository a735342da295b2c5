package com.draletro.play.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The app-side render container; the plugin's own view is added into it.
 */
public class LightPlayView extends FrameLayout {

    public LightPlayView(Context context) {
        super(context);
    }

    public void addLpView(View lpView, ViewGroup.LayoutParams params) {
        addView(lpView, params);
    }
}
