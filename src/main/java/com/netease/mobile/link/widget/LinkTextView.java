package com.netease.mobile.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that remembers a tap on one of its link spans, so the tap is not also taken as a
 * click on the whole text.
 */
public class LinkTextView extends TextView {
    public boolean isLinkClicked;

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (isLinkClicked) {
            isLinkClicked = false;
            return true;
        }
        return super.performClick();
    }
}
