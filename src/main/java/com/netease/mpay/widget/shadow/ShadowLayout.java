/*
 * Draws a drop shadow behind the children of a frame layout. It renders them once into an
 * offscreen bitmap, keeps only their alpha, tints and blurs it, and shifts it by an offset built
 * from a distance and an angle. Subclasses supply the starting radius, distance, angle, color and
 * on/off state through abstract hooks read in the constructor. Every setter ends in requestLayout,
 * which marks the cached bitmap dirty; dispatchDraw rebuilds it only when dirty, draws it, then
 * draws the children on top.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.widget.WidgetUtils;

public abstract class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShadowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        resources = context.getResources();
        setWillNotDraw(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Blur mask filters are not applied on hardware-accelerated canvases, so the view
                // is forced onto a software layer; a failure is only logged.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }catch (Throwable e){
                Logger2.logException(e);
            }
        }
        // Field initializers have already run here, so these setters can build the blur filter and
        // offsets from the subclass defaults.
        setIsShadowed(getIsShadowed());
        setShadowRadius(defaultShadowRadius());
        setShadowDistance(defaultShadowDistance());
        setShadowAngle(defaultShadowAngle());
        setShadowColor(defaultShadowColor());
    }

    private int colorWithAlpha(boolean ignoreAlpha) {
        return Color.argb(ignoreAlpha ? 255 : this.shadowAlpha, Color.red(this.shadowColor), Color.green(this.shadowColor), Color.blue(this.shadowColor));
    }

    private void updateOffset() {
        // The angle is in degrees, converted to radians; distance 10 at angle 45 gives both
        // offsets about 7.07, and at 90 the shadow falls straight down because y grows downward.
        this.shadowOffsetX = (float) (this.shadowDistance * Math.cos((this.shadowAngle / 180.0f) * Math.PI));
        this.shadowOffsetY = (float) (this.shadowDistance * Math.sin((this.shadowAngle / 180.0f) * Math.PI));
        // Only the left and right padding are set, to the offset plus the blur; distance 10 with
        // radius 5 gives 15 pixels on each side, replacing any padding set before.
        int padding = (int) (this.shadowDistance + this.shadowRadius);
        setPadding(padding, 0, padding, 0);
        requestLayout();
    }

    protected abstract float defaultShadowRadius();

    protected abstract float defaultShadowDistance();

    protected abstract float defaultShadowAngle();

    protected abstract int defaultShadowColor();

    protected void dispatchDraw(Canvas canvas) {
        // Once the flag is false nothing here sets it back, so after one true isLowMemory(8)
        // result, shadows stay off for every view reading ServerConfig.
        if(ServerConfig.isSecureChannel){
            ServerConfig.isSecureChannel = !WidgetUtils.isLowMemory(8);
        }
        if (ServerConfig.isSecureChannel && this.shadowed) {
            if (this.needsRedraw) {
                if (this.shadowBounds.width() == 0 || this.shadowBounds.height() == 0) {
                    // With zero width or height, a 1x1 placeholder is made and needsRedraw stays
                    // true, so the next draw tries again once bounds exist.
                    this.shadowBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                } else {
                    // draw the children offscreen and keep only their alpha, shifted by the offset, as the shadow
                    this.shadowBitmap = Bitmap.createBitmap(this.shadowBounds.width(), this.shadowBounds.height(), Bitmap.Config.ARGB_8888);
                    this.shadowCanvas.setBitmap(this.shadowBitmap);
                    // Cleared before drawing, so any requestLayout from here on marks the cache
                    // dirty again.
                    this.needsRedraw = false;
                    super.dispatchDraw(this.shadowCanvas);
                    Bitmap extractAlpha = this.shadowBitmap.extractAlpha();
                    // Wipes the children's pixels so that only the tinted, blurred alpha copy
                    // remains in the cache.
                    this.shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    this.shadowPaint.setColor(colorWithAlpha(false));
                    this.shadowCanvas.drawBitmap(extractAlpha, this.shadowOffsetX, this.shadowOffsetY, this.shadowPaint);
                    extractAlpha.recycle();
                }
            }

            // The stored alpha is already baked into the bitmap, so full paint alpha keeps it from
            // being applied twice.
            this.shadowPaint.setColor(colorWithAlpha(true));
            // After detach has recycled the bitmap, no shadow is drawn until a requestLayout sets
            // needsRedraw again.
            if (!(this.shadowCanvas == null || this.shadowBitmap == null || this.shadowBitmap.isRecycled())) {
                canvas.drawBitmap(this.shadowBitmap, 0.0f, 0.0f, this.shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    protected abstract boolean getIsShadowed();

    public float getShadowDistance() {
        return this.shadowDistance;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.shadowBitmap != null) {
            this.shadowBitmap.recycle();
            this.shadowBitmap = null;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes rather than the measured size, so the bitmap covers the whole space
        // offered by the parent.
        this.shadowBounds.set(0, 0, View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    public void requestLayout() {
        // Plain invalidation reuses the cached shadow; only a layout request rebuilds it.
        this.needsRedraw = true;
        super.requestLayout();
    }

    public void setIsShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        postInvalidate();
    }

    public void setShadowAngle(float angle) {
        // Clamped to 0..360 degrees, so -30 becomes 0, not 330.
        this.shadowAngle = Math.max(0.0f, Math.min(angle, 360.0f));
        updateOffset();
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        this.shadowAlpha = Color.alpha(color);
        updateOffset();
    }

    public void setShadowDistance(float distance) {
        this.shadowDistance = distance;
        updateOffset();
    }

    public void setShadowRadius(float radius) {
        // BlurMaskFilter needs a positive radius, so 0 or a negative value becomes 0.1; in the
        // layout editor neither the filter nor the offset is updated.
        this.shadowRadius = Math.max(0.1f, radius);
        if (!isInEditMode()) {
            this.shadowPaint.setMaskFilter(new BlurMaskFilter(this.shadowRadius, BlurMaskFilter.Blur.NORMAL));
            updateOffset();
        }
    }

    /**
     * Anti-aliased; dither and bitmap filtering smooth the scaled, blurred
     * shadow.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setDither(true);
            setFilterBitmap(true);
        }
    };
    private final Canvas shadowCanvas = new Canvas();
    private final Rect shadowBounds = new Rect();

    private Bitmap shadowBitmap;
    private int shadowColor;
    private int shadowAlpha;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private float shadowOffsetX;
    private float shadowOffsetY;
    private boolean shadowed;
    private boolean needsRedraw = true;
    protected Resources resources;
}
