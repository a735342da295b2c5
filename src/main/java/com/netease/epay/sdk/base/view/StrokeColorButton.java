package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/** A button drawn as an outline in its text colour (greyed while disabled). */
public class StrokeColorButton extends Button {

    public StrokeColorButton(Context context) {
        this(context, null);
    }

    public StrokeColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateStroke();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateStroke();
    }

    private void updateStroke() {
        GradientDrawable stroke = new GradientDrawable();
        stroke.setCornerRadius(8);
        stroke.setStroke(2, isEnabled() ? getCurrentTextColor() : 0xffcccccc);
        setBackground(stroke);
    }

    /** A plain rounded background of the colour, for the button's disabled look. */
    public android.graphics.drawable.Drawable getCustomDrawableAllRadius(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8);
        drawable.setColor(color);
        return drawable;
    }
}
