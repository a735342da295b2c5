/*
 * Draws the loading screen in code: a FrameLayout whose only child is a default ProgressBar,
 * centred by its layout gravity.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a request runs.
 */
public class LoadingFragment extends SdkFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // WRAP_CONTENT with Gravity.CENTER keeps the spinner at its own size in the middle of the
        // frame instead of stretched.
        root.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
