/*
 * Draws a progress ring: a full circle in the unfinished colour, a finished-colour arc running
 * clockwise from twelve o'clock, and centred text made of prefix, progress and suffix. Colours,
 * max, progress, texts and text size come from XML attributes with defaults in code, and each
 * setter invalidates so that onDraw picks up the change.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telderex.micro.R;

/**
 * 圆形进度条：未完成与已完成两段圆环，中间显示 前缀 + 进度 + 后缀
 */
public class YikeCircleProgress extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mFinishedColor = Color.rgb(66, 145, 241);
    private int mUnfinishedColor = Color.rgb(204, 204, 204);
    private int mMax = 100;
    private int mProgress;
    private String mPrefixText = "";
    private String mSuffixText = "";

    public YikeCircleProgress(Context context) {
        this(context, null);
    }

    public YikeCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YikeCircleProgress);
        mFinishedColor = a.getColor(R.styleable.YikeCircleProgress_yike_circle_finished_color, mFinishedColor);
        mUnfinishedColor = a.getColor(R.styleable.YikeCircleProgress_yike_circle_unfinished_color, mUnfinishedColor);
        mMax = a.getInt(R.styleable.YikeCircleProgress_yike_circle_max, mMax);
        mProgress = a.getInt(R.styleable.YikeCircleProgress_yike_circle_progress, 0);
        String prefix = a.getString(R.styleable.YikeCircleProgress_yike_circle_prefix_text);
        String suffix = a.getString(R.styleable.YikeCircleProgress_yike_circle_suffix_text);
        mPrefixText = prefix == null ? "" : prefix;
        mSuffixText = suffix == null ? "" : suffix;
        mTextPaint.setColor(a.getColor(R.styleable.YikeCircleProgress_yike_circle_text_color, Color.BLACK));
        mTextPaint.setTextSize(a.getDimension(R.styleable.YikeCircleProgress_yike_circle_text_size,
                14 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: with max 100, 130 becomes 100 and −5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setFinishedColor(int color) {
        mFinishedColor = color;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        mSuffixText = suffixText == null ? "" : suffixText;
        invalidate();
    }

    /**
     * An empty prefix, progress 42 and suffix % give "42%".
     */
    public String getText() {
        return mPrefixText + mProgress + mSuffixText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the smaller side, and the oval is inset by a full stroke on
        // each side. The stroke is centred on the path, so half a stroke of margin remains: 120 ×
        // 120 gives a stroke of 10 and an oval from 10 to 110.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mRingPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mRingPaint.setColor(mUnfinishedColor);
        canvas.drawArc(mRect, 0, 360, false, mRingPaint);
        mRingPaint.setColor(mFinishedColor);
        // −90 starts the arc at the top, and the sweep is the fraction progress/max of a full
        // turn: 25 of 100 sweeps 90 degrees.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mRingPaint);
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically: ascent −30 and descent 8 put the baseline 11 px below the middle.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(getText(), getWidth() / 2f, y, mTextPaint);
    }
}
