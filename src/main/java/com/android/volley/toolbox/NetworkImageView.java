/*
 * An ImageView that checks on each layout pass whether it can show an image yet and, once it has a
 * size, shows its default image resource or clears the bitmap. The resource ids from the setters
 * are read by showDefaultImage and by an error listener, and 0 means no image.
 */
package com.android.volley.toolbox;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {
    public int defaultImageResId;
    public int errorImageResId;

    /**
     * A static accessor that lets the anonymous error listener read the field through its
     * enclosing instance.
     */
    public static int getErrorImageResId(NetworkImageView networkImageView) {
        return networkImageView.errorImageResId;
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        this.errorImageResId = errorImage;
    }

    public void loadImageIfNecessary(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        getScaleType();
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. With no layout params, both flags stay
            // false.
            wrapWidth = getLayoutParams().width == -2;
            wrapHeight = getLayoutParams().height == -2;
        }
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // A 0x0 size means the view has not been measured yet, so nothing loads. The exception is
        // when both sides wrap content, where 0x0 is a valid size.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }
        String tmpUrl = null;
        if (!TextUtils.isEmpty(tmpUrl)) {
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (NetworkImageView.getErrorImageResId(NetworkImageView.this) != 0) {
                        NetworkImageView view = NetworkImageView.this;
                        view.setImageResource(NetworkImageView.getErrorImageResId(view));
                    }
                }
            };
            throw null;
        }
        showDefaultImage();
    }

    public final void showDefaultImage() {
        // A resource id of 0 means none was set, so the bitmap is cleared instead.
        if (this.defaultImageResId != 0) {
            setImageResource(this.defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Running after super.onLayout lets the check see the final width and height.
        loadImageIfNecessary(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    protected NetworkImageView() {
        super(null);
    }
}
