/*
 * A horizontal row built in code: a title on the left takes the spare width and a value text sits
 * on the right. Both are set as text, and getValue reads back what the value view shows.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a settings-like page: its title and its value.
 */
public class CommonItemLayout extends LinearLayout {
    private final TextView title;
    private final TextView value;

    public CommonItemLayout(Context context) {
        this(context, null);
    }

    public CommonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        title = new TextView(context);
        value = new TextView(context);
        // Width 0 with weight 1 pushes the value to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(value);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    public CharSequence getValue() {
        return value.getText();
    }
}
