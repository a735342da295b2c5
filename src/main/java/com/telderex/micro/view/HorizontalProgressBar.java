/*
 * Draws its own horizontal progress bar: a rounded bar in the theme color for the reached part, an
 * optional indicator bitmap at the progress point, and a line in a fixed color for the rest.
 * onMeasure stores the width inside the padding in mRealWidth, and onDraw splits that width by
 * getProgress() / getMax(). The theme color and the bitmap are read once in the constructor, so an
 * existing instance keeps the values it was created with.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.telderex.micro.R;
import com.telderex.micro.config.PreferenceConfigCenter;

/**
 * 加载自定义的水平ProgressBar
 */
public class HorizontalProgressBar extends ProgressBar {
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFE0A870;
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 6;
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 6;
    private static final int DEFAULT_BITMAP_SIZE_OFFSET = 0;

    private Paint mPaint = new Paint();
    private Bitmap mBitmap;

    /**
     * Field initializers call dp2px, which needs getResources(); they run after the ProgressBar
     * constructor has returned, so resources are available by then.
     */
    private int mBitmapOffset = dp2px(DEFAULT_BITMAP_SIZE_OFFSET);

    private int mReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
    private int mUnReachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
    private int mUnReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
    /**
     * Set in onMeasure and read by onDraw, so it stays 0 until the view has been measured.
     */
    private int mRealWidth;

    private boolean mIfDrawBitmap = false;

    private int mThemeColor;


    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    private Context mContext;

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // The drawable is cast to BitmapDrawable, so the resource must resolve to a bitmap
        // drawable or construction throws ClassCastException.
        mBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.yike_ic_loading_point)).getBitmap();
        mThemeColor = PreferenceConfigCenter.getThemeColor(mContext);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        int heightVal = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthVal, heightVal);
        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            float textHeight = (mPaint.descent() - mPaint.ascent());
            // The height is the vertical padding plus the tallest of the two bar heights and the
            // paint's text height. Example: padding 0, bars 12 px and text 14 px give 14; under
            // AT_MOST with a size of 10 the result is 10.
            int heightVal = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST) {
                val = Math.min(heightVal, val);
            } else {
                val = heightVal;
            }
        }
        return val;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the left padding edge and the vertical center, so y = 0 is the bar's
        // center line for every draw below.
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        boolean noNeedUnReachedPortion = false;
        float progress = getProgress() * 1.0f / getMax();
        // The length is truncated to whole pixels: progress 30 of max 100 on a 200 px width gives
        // 60.
        float reachedBarLength = (int) (mRealWidth * progress);
        float textHeight = mPaint.descent() + mPaint.ascent();
        float noNeedBg = 0;
        // If the reached length would pass the width, it is clamped to the width and the unreached
        // line is skipped.
        if (noNeedUnReachedPortion = reachedBarLength + noNeedBg > mRealWidth) {
            reachedBarLength = mRealWidth - noNeedBg;
        }

        // mBitmapOffset / 2 is integer division, so an odd offset loses half a pixel; with the
        // default offset 0 the bar ends exactly at reachedBarLength.
        float endX = reachedBarLength - mBitmapOffset / 2;
        if (endX > 0) {
            mPaint.setColor(mThemeColor);
            mPaint.setStrokeWidth(mReachedProgressBarHeight);

            // The reached bar is a rectangle from y -6 to 6 px around the center line, with 3 px
            // corner radii.
            RectF rectF = new RectF(0, -6, endX, 6);
            canvas.drawRoundRect(rectF, 3, 3, mPaint);
        }

        // draw the indicator bitmap
        if (mIfDrawBitmap) {
            // The bitmap's left edge sits at the end of the reached bar; its top is descent +
            // ascent, which is usually negative, so it is raised above the center line.
            canvas.drawBitmap(mBitmap, reachedBarLength, textHeight, mPaint);
        }

        // draw the unReached bar
        if (!noNeedUnReachedPortion) {
            // The unreached line continues after half the bitmap offset, from 60 to 200 px in the
            // example above.
            float start = reachedBarLength + mBitmapOffset / 2 + noNeedBg;
            mPaint.setColor(mUnReachedBarColor);
            mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
            canvas.drawLine(start, 0, mRealWidth, 0, mPaint);
        }
        canvas.restore();
    }

    /**
     * 设置是否绘制拖动按钮
     *
     * @param ifDraw
     */
    public void setIfDrawBitmap(boolean ifDraw) {
        mIfDrawBitmap = ifDraw;
    }

    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }
}
