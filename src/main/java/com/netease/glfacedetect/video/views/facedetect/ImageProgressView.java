/*
 * Draws the image as usual, then a white stroked arc over it whose sweep follows a progress value
 * from 0 to 1. setPercent stores the value and requests a redraw, and onDraw turns it into an
 * angle.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.glfacedetect.utils.ScreenUtil;

/**
 * ================================================
 * <p>
 * Desc: 带圆弧进度的图片控件
 * <p>
 * ================================================
 */
public class ImageProgressView extends ImageView {
    /**
     * 绘制图片进度
     */
    private Paint paint;
    /**
     * 进度, 范围为0-1
     */
    private float percent;
    /**
     * 圆弧宽度
     */
    private int strokeWidth;


    public ImageProgressView(Context context) {
        this(context, null);
    }

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // 2 dp converted to pixels; the same value sets the stroke width and the inset of the
        // arc's oval.
        strokeWidth = ScreenUtil.dip2px(2.0F);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置进度
     *
     * @param percent 进度[0-1]
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The arc's paint gets the same filter, so the arc is tinted along with the image.
        paint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by strokeWidth on every side keeps the stroke, which is centered on the oval's
        // edge, inside the view.
        RectF oval = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        // Starts at -90 degrees, which is the top, and sweeps clockwise: percent 0.25 gives 90
        // degrees, from the top to the right side. The value is used as given.
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }
}
