/*
 * Erases its own area to transparent on each draw. It clears either a disc centered in the view
 * with a radius of half the width, or a rectangle, chosen by setCircle.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CoverageClearView extends View {

    private Paint paint;
    private boolean isCircle;//是否圆形裁剪

    public CoverageClearView(Context context) {
        this(context, null);
    }

    public CoverageClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setCircle(boolean isCircle) {
        this.isCircle = isCircle;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // CLEAR mode makes every pixel the shape covers fully transparent in the target canvas
        // instead of painting a color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (isCircle) {
            canvas.drawCircle((getRight() - getLeft()) / 2.0F, (getBottom() - getTop()) / 2.0F, getWidth() / 2.0F, paint);
        } else {
            canvas.drawRect(new Rect(0, 0, getRight(), getBottom()), paint);
        }
        // Resetting returns the Paint to normal drawing between passes.
        paint.setXfermode(null);
    }
}
