/*
 * Rebuilds the clip path on every size change and applies it in draw, not in dispatchDraw. That
 * way both the background and the children are clipped.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background and children are clipped to a rounded rectangle (half the height:
 * a pill-shaped button); it dims while disabled.
 */
public class RoundRectFrameLayout extends FrameLayout {
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public RoundRectFrameLayout(Context context) {
        super(context);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        bounds.set(0, 0, w, h);
        // The radius is half the height: a 300x80 view gets 40-pixel radii and round ends.
        clipPath.addRoundRect(bounds, h / 2f, h / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // Before the first layout the path is empty, and clipping to it would hide the whole view.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        // Restoring here keeps the clip from reaching whatever the parent draws next.
        canvas.restoreToCount(save);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
