/*
 * Shows its image cropped to a circle, with a ring or upper half-ring behind it and an optional
 * colored mask circle over it. Every setImage call stores a bitmap and calls updateShader.
 * updateShader fits the bitmap, center-crop style, into the area inside padding and border through
 * a BitmapShader matrix, and it computes both radii. onDraw only draws circles with those prepared
 * paints. updateShader must rerun whenever size, padding, border width or image changes, and calls
 * that arrive before init has read the attributes are deferred through ready and pendingUpdate.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.ccrecordlivesdk.R;

/** 正圆的头像,并可以在外部画上圆环
 * Circle ImageView
 */
public   class CircleImageView extends AppCompatImageView {


    /**
     * The only scale type accepted: setScaleType throws for any other, and getScaleType returns
     * this one whatever the superclass holds.
     */
    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;


    /**
     * Area inside the border, in coordinates whose origin is the top-left of the padded content;
     * its size sets circleRadius and the shader scale.
     */
    public final RectF imageRect = new RectF();
    public final RectF viewRect = new RectF();

    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint = new Paint();
    public final Paint maskPaint = new Paint();
    public final Paint borderPaint = new Paint();

    /**
     * Opaque white is the no-mask value: onDraw skips the mask circle only for exactly this color.
     */
    public int maskColor = 0xffffffff;  // 底盘颜色
    public int borderColor = 0xff000000;  // 边框颜色
    public int borderWidth = 0;  // 边框线宽度

    /**
     * When true the border paint fills, so the ring becomes a full disk behind the image with only
     * its outer band visible.
     */
    public boolean borderFill = false ;
    public boolean borderHalf = false ;

    /**
     * bitmap and pendingUpdate have no field initializers, so values written during the superclass
     * constructor survive until init runs.
     */
    public Bitmap bitmap;
    public BitmapShader shader;  // 设置定图
    public int bitmapWidth;  // 显示bitmap的宽
    public int bitmapHeight;  // 显示bitmap的高

    public float circleRadius;
    public float borderRadius;

    public boolean ready;
    public boolean pendingUpdate;

    /**
     * This constructor runs init without attributes, so the defaults are used.
     */
    public CircleImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context,AttributeSet attrs,int defStyle){

        // super is used because this class's setScaleType only validates and never passes the type
        // on.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(
                R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(
                R.styleable.CircleImageView_border_color, 0xff000000);
        borderFill  = a.getBoolean(R.styleable.CircleImageView_border_fillstyle,false);
        borderHalf  = a.getBoolean(R.styleable.CircleImageView_border_ishalf,false);
        maskColor  = a.getColor(R.styleable.CircleImageView_mask_color,0xffffffff);
        a.recycle();

        // ready is set only after the attributes are read, so an updateShader triggered earlier
        // (the superclass constructor can set a drawable) waits for the real border and mask
        // values.
        ready = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Returns null for a null drawable, a drawable without a usable intrinsic size or on
     * OutOfMemoryError; a BitmapDrawable gives its own bitmap and a ColorDrawable becomes a 1x1
     * bitmap.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so one pixel holds its color; the clamped
                // shader then spreads that pixel over the whole circle.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    /** 描绘
     * */
    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // 画middle circle
        int centerX = ( getWidth() - getPaddingLeft() - getPaddingRight() ) / 2 ;
        // Centers are computed in content coordinates and padding is added back when drawing; e.g.
        // width 100 with 10 px padding on each side gives centerX 40, drawn at x 50.
        int centerY = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 ;
        if(borderHalf){
            arcRect.set(centerX - borderRadius+getPaddingLeft(),
                    centerY - borderRadius+getPaddingTop(),
                    centerX + borderRadius+getPaddingLeft(),
                    centerY +   borderRadius+getPaddingTop()
            );
            // Angles run clockwise from 3 o'clock, so start 180 with sweep 180 passes through 12
            // o'clock and draws the upper half.
            canvas.drawArc(arcRect,180,180,false,borderPaint);
        }else{
            // With STROKE the line is centered on borderRadius, so it exactly fills the band
            // outside the image: for 100 px content and a 10 px border, borderRadius 45 gives a
            // stroke from 40 to 50, and circleRadius is 40.
            canvas.drawCircle(centerX+getPaddingLeft(),centerY+getPaddingTop(),   borderRadius, borderPaint);
        }

        // Drawn after the ring so the image covers the ring's inner part, which matters when the
        // border paint fills.
        canvas.drawCircle(centerX+getPaddingLeft(),centerY+getPaddingTop(),   circleRadius, imagePaint);
        if(maskColor !=0xffffffff){
            canvas.drawCircle(centerX+getPaddingLeft(),centerY+getPaddingTop(),   circleRadius, maskPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Controls the border color of this view. Specify a color value
     * to update the border color.
     * Set the border color of this view.
     *
     * @param borderColor The color value to apply to the border.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Controls the border width, in pixels, of this view.
     * 外部圈圈的宽度
     * @param borderWidth The width in pixels of the border.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The width changes both radii and the shader offset, so a full update is needed.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateShader();
    }


    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but not forwarded; init already set it on the superclass.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * shader 其实比较耗时啊，不要经常设置
     * 需要注意的是当view的大小或者属性有变化时候就需要重新计算shader了，
     *
     */
    public final void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }
        // A null bitmap leaves the paints, radii and shader from the last successful update in
        // place.
        if (bitmap == null) {
            return;
        }
        // 生成的shader占位
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        // 边框设置
        if (borderFill) {
            borderPaint.setStyle(Paint.Style.FILL);
        } else {
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // 底盘画笔设置
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(maskColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        int availableWidth  = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        viewRect.set(0, 0, availableWidth, availableHeight);
        // Example: a 100 x 80 content area with a 10 px border gives borderRadius min(35, 45) =
        // 35, so the ring fits the shorter side.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        circleRadius  = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);
        // Scale and translate the shader matrix to fill the bounds at preserve aspect ratio
        float scale;
        float dx = 0;
        float dy = 0;
        // Reset to identity so scale and offset don't pile up across updates.
        shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to the
        // height and centered with a negative dx that crops its sides: a 200 x 100 bitmap in an 80
        // x 80 imageRect gets scale 0.8, width 160, dx -40.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {//height 较小
            scale = imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }
        // 横纵向的尺寸都缩放一样
        shaderMatrix.setScale(scale, scale);
        // Adds border and padding so the image lands on imageRect in view coordinates; with dx
        // -40, a 10 px border and 10 px left padding, (int)(-39.5) is -39 and the x offset is -19.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth + getPaddingLeft(), (int) (dy + 0.5f) + borderWidth + getPaddingTop());

        //得到扩大和位移的值了，可以开始设置
        shader.setLocalMatrix(shaderMatrix);
        invalidate();
    }

    /**
     * Bounds of the half-ring, reused by every onDraw.
     */
    public RectF arcRect = new RectF();

}
