package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root of a dialog-styled fragment: its content view, centred over the screen.
 */
public class MockDialogFragmentLayout extends FrameLayout {
    public static final String TAG = "MockDialogFragmentLayout";

    public MockDialogFragmentLayout(Context context, View content) {
        this(context, content, false);
    }

    /** fullHeight: the content fills the screen's height rather than wrapping. */
    public MockDialogFragmentLayout(Context context, View content, boolean fullHeight) {
        super(context);
        setTag(TAG);
        if (content != null) {
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
