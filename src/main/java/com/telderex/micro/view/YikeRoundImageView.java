/*
 * An ImageView that clips its content to a rectangle whose four corners can each have their own
 * radius. init reads the radii from XML attributes, onLayout caches the view size, and onDraw
 * builds a rounded-rectangle clip path from both before the normal image drawing.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telderex.micro.R;

public class YikeRoundImageView extends ImageView {
    private int defaultRadius = 0;
    private int leftTopRadius = defaultRadius;
    private int rightTopRadius = defaultRadius;
    private int leftBottomRadius = defaultRadius;
    private int rightBottomRadius = defaultRadius;
    /**
     * Cached in onLayout; both stay 0 until the first layout, so nothing is clipped before then.
     */
    float width, height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    public YikeRoundImageView(Context context) {
        this(context, null);
    }

    public YikeRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YikeRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 18, Canvas.clipPath is not supported with hardware acceleration, so the view
        // falls back to a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.YikeRoundImageView);
        int radius = typedArray.getDimensionPixelOffset(R.styleable.YikeRoundImageView_yike_radius, defaultRadius);
        leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.YikeRoundImageView_yike_left_top_radius, defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.YikeRoundImageView_yike_right_top_radius, defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.YikeRoundImageView_yike_left_bottom_radius, defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.YikeRoundImageView_yike_right_bottom_radius, defaultRadius);

        // A corner attribute that is missing or set to 0 falls back to yike_radius. Example:
        // yike_radius 8 px and yike_left_top_radius 4 px give a 4 px top-left corner and 8 px for
        // the other three.
        if (leftTopRadius == defaultRadius) {
            leftTopRadius = radius;
        }
        if (rightTopRadius == defaultRadius) {
            rightTopRadius = radius;
        }
        if (leftBottomRadius == defaultRadius) {
            leftBottomRadius = radius;
        }
        if (rightBottomRadius == defaultRadius) {
            rightBottomRadius = radius;
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Views of 12 px or less in either dimension are drawn without clipping.
        if (width > 12.0f && height > 12.0f) {
            Path path = new Path();
            final float[] radiusArray = new float[8];
            // Path takes x,y radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left; each corner uses the same value on both axes, which gives circular
            // corners.
            radiusArray[0] = radiusArray[1] = leftTopRadius;
            radiusArray[2] = radiusArray[3] = rightTopRadius;
            radiusArray[4] = radiusArray[5] = rightBottomRadius;
            radiusArray[6] = radiusArray[7] = leftBottomRadius;
            path.addRoundRect(new RectF(0.0f, 0.0f, width, height), radiusArray, Path.Direction.CW);
            // Clipping happens before super.onDraw so the image itself is drawn inside the rounded
            // shape.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
