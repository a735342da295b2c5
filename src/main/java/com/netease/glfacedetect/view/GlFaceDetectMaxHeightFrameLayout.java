package com.netease.glfacedetect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.glfacedetect.R;

/**
 * ================================================
 * <p>
 * Desc: 设置最大高度
 * <p>
 * ================================================
 */
public class GlFaceDetectMaxHeightFrameLayout extends FrameLayout {

    //最大高度
    private int maxHeight;

    public GlFaceDetectMaxHeightFrameLayout(Context context) {
        this(context, null);
    }

    public GlFaceDetectMaxHeightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlFaceDetectMaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GlFaceDetectMaxHeightFrameLayout, defStyleAttr, 0);
        if (typedArray != null) {
            // A value of 0 means no limit, because onMeasure only caps heights of 1 px or more.
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.GlFaceDetectMaxHeightFrameLayout_maxHeight, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int controlHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Caps when the limit fits in the offered size, keeping the parent's mode, and always
        // under UNSPECIFIED; a limit larger than a bounded offer leaves the spec unchanged.
        if (maxHeight >= 1 && (maxHeight <= controlHeight || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)) {
            int specMode = MeasureSpec.getMode(heightMeasureSpec);
            // Under UNSPECIFIED (whose size can be 0) the cap is applied as AT_MOST, as an
            // UNSPECIFIED size would not bind the children.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, specMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : specMode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
