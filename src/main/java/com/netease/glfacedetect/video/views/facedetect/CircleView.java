/*
 * Draws a filled disc in a chosen color over a slightly larger white disc, so a white ring shows
 * around the edge. The setters store a value and request a redraw, and onDraw reads the fields on
 * every pass.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.glfacedetect.utils.ScreenUtil;

/**
 * ================================================
 * <p>
 * Desc: 圆形圆形描边View
 * <p>
 * ================================================
 */
public class CircleView extends View {

    private Paint paint;
    /**
     * Starts as 2 and is turned into pixels once in init; the setters also take dp values and
     * store pixels.
     */
    private int strokeWidth = 2;
    private int color = Color.WHITE;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(color);
        strokeWidth = ScreenUtil.dip2px(strokeWidth);
        paint.setAntiAlias(true);
        // Fill style, not stroke: the ring comes from drawing two discs rather than a stroked
        // outline.
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = ScreenUtil.dip2px(width);
        postInvalidate();
    }

    public void setColorAndStrokeWidth(int color, int cirlceWidth) {
        this.color = color;
        this.strokeWidth = ScreenUtil.dip2px(cirlceWidth);
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getRight() - getLeft();
        float bottom = getBottom() - getTop();
        // Color is set on every pass because the one Paint draws both discs.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(right / 2, bottom / 2, getWidth() / 2.0F, paint);
        paint.setColor(color);
        // Drawn over the white disc and strokeWidth pixels narrower, so a white ring strokeWidth /
        // 2 thick remains: width 100 px with a 6 px stroke gives an inner radius of 47 and a 3 px
        // ring.
        canvas.drawCircle(right / 2, bottom / 2, (getWidth() - strokeWidth) / 2.0F, paint);

    }
}
