/*
 * Paints a rounded-corner bar whose left part, sized by a percentage, is filled in the theme color
 * over a neutral background. setOffset and themeUpdate store new values and invalidate. onDraw
 * first clips to the rounded rect so that both the background and the fill get rounded corners,
 * then draws the fill over the background.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telderex.micro.R;
import com.telderex.micro.config.PreferenceConfigCenter;

/**
 * 带有百分比显示的mask view
 */
public class MaskView extends View {
    private Paint mPaint;
    /**
     * Fill percentage, 0 to 100 as drawProgress reads it; nothing here clamps it.
     */
    private float mOffset = 0f;
    private int mBgRadius;
    private RectF mRectF = new RectF();

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void init() {
        mPaint = new Paint();
        // The fill uses this resource color until themeUpdate replaces it with the stored theme
        // color.
        mPaint.setColor(getResources().getColor(R.color.yike_micro_theme_primary_color));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Corner radius in pixels for the clip path.
        mBgRadius = getResources().getDimensionPixelSize(R.dimen.yike_float_button_bg_radius);
    }

    public void themeUpdate () {
        mPaint.setColor(PreferenceConfigCenter.getThemeColor(getContext()));
        invalidate();
    }

    public void setOffset(float offset) {
        mOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must come first; anything drawn before it would keep square corners.
        clipRound(canvas);
        drawBg(canvas);
        drawProgress(canvas);
    }

    private void clipRound(Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, mBgRadius, mBgRadius, Path.Direction.CW);
        canvas.clipPath(path);

    }

    private void drawBg(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.yike_float_choose_normal));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRect(rectF, paint);
    }

    private void drawProgress(Canvas canvas) {
        // Width scales by mOffset / 100, so a 200 px view at offset 40 fills its left 80 px.
        RectF rectF = new RectF(0, 0, getWidth() * mOffset / 100, getHeight());
        canvas.drawRect(rectF, mPaint);
    }
}
