/*
 * Builds a horizontal title row in code: a back label, a title that fills the space between, and a
 * close label. Callers set the title text and the two click listeners, and a tap does nothing
 * until its listener is set.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page's title row with back and close.
 */
public class TitleBar extends LinearLayout {
    private final TextView back;
    private final TextView title;
    private final TextView close;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        back = new TextView(context);
        back.setText("返回");
        title = new TextView(context);
        close = new TextView(context);
        close.setText("关闭");
        addView(back);
        // Width 0 with weight 1 gives the title all the width left after back and close, which
        // keeps those two at the ends.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(close);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }
}
