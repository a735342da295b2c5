/*
 * Paints one filled disc centered in the view with a radius of half its width. The paint starts
 * transparent, so nothing shows until a color is set.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ================================================
 * <p>
 * Desc: 图形遮罩层
 * <p>
 * ================================================
 */
public class CoverageMaskView extends View {

    private Paint paint;

    public CoverageMaskView(Context context) {
        this(context, null);
    }

    public CoverageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
    }

    /**
     * 设置背景透明色
     *
     * @param color 颜色，透明度会被替换
     */
    public void setColorWithTransparency(int color) {
        // Keeps the RGB bits and forces alpha to 0x20, which is 32 of 255: 0xFFFF0000 becomes
        // 0x20FF0000, a faint red.
        paint.setColor((color & 0x00FFFFFF) | 0x20000000);
        // invalidate, unlike postInvalidate, must be called on the UI thread.
        invalidate();
    }

    public void setColor(int color) {
        // The color's own alpha is used unchanged here.
        paint.setColor(color);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle((getRight() - getLeft()) / 2.0F, (getBottom() - getTop()) / 2.0F, getWidth() / 2.0F, paint);
    }
}
