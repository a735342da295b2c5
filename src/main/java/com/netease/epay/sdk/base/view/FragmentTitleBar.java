/*
 * Builds a dialog title row in code, in this order: back, title, a right text button, help and
 * close. Back, right and help start hidden and close starts shown; each has its own show switch,
 * and back and close take click listeners from the caller. The help text opens WebViewActivity at
 * the URL held in BaseData.helpMainUrl.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog fragment's title row: back, title, close and an optional right text.
 */
public class FragmentTitleBar extends LinearLayout {
    private final TextView back;
    private final TextView title;
    private final TextIcon right;
    private final TextView close;
    private final TextView help;

    public FragmentTitleBar(Context context) {
        this(context, null);
    }

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        back = new TextView(context);
        back.setText("返回");
        back.setVisibility(GONE);
        title = new TextView(context);
        right = new TextIcon(context);
        right.setVisibility(GONE);
        help = new TextView(context);
        help.setText("帮助");
        help.setVisibility(GONE);
        // The URL is read at click time, not when the bar is built, so a later change to
        // BaseData.helpMainUrl is used.
        help.setOnClickListener(v -> com.netease.epay.sdk.base.ui.WebViewActivity.launch(getContext(),
                com.netease.epay.sdk.base.core.BaseData.helpMainUrl));
        close = new TextView(context);
        close.setText("关闭");
        addView(back);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
        addView(help);
        addView(close);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setBackShow(boolean show) {
        back.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setCloseShow(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    public TextIcon getRightText() {
        return right;
    }

    /** Shows the help link (the SDK's help page) in the bar. */
    public void setHelpShow(boolean show) {
        // Help only appears when a help URL is set; setHelpShow(true) with a null URL keeps it
        // hidden.
        help.setVisibility(show && com.netease.epay.sdk.base.core.BaseData.helpMainUrl != null ? VISIBLE : GONE);
    }

    /** The bar's right-hand text button, hidden until shown. */
    public static class TextIcon extends TextView {
        public TextIcon(Context context) {
            super(context);
        }

        /**
         * Only shows the view; hiding it again goes through setVisibility.
         */
        public void show() {
            setVisibility(VISIBLE);
        }
    }
}
