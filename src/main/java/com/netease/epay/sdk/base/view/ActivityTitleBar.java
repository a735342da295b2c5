/*
 * Builds a horizontal title row in code: a back text on the left, the title stretched in the
 * middle, and a "done" text on the right that stays hidden until setDoneShow(true). Callers attach
 * click handlers to back and done, and getTvDone exposes the done view for further changes.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title row: back, title and an optional "done" action.
 */
public class ActivityTitleBar extends LinearLayout {
    private final TextView back;
    private final TextView title;
    private final TextView done;

    public ActivityTitleBar(Context context) {
        this(context, null);
    }

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        back = new TextView(context);
        back.setText("返回");
        title = new TextView(context);
        done = new TextView(context);
        done.setText("完成");
        done.setVisibility(GONE);
        addView(back);
        // Width 0 with weight 1 lets the title take all space left by back and done, pushing done
        // to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(done);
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

    public TextView getTvDone() {
        return done;
    }

    public void setDoneShow(boolean show) {
        done.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDoneListener(OnClickListener listener) {
        done.setOnClickListener(listener);
    }
}
