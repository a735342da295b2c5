/*
 * Load listener that routes completion, failure and cancellation through one
 * RoundedBitmapDisplayer. A loaded bitmap is shown directly, while a null bitmap, a failure or a
 * cancellation shows the placeholder drawable instead. ImageLoaderOptions.displayImage2 creates it
 * when a corner radius is given but no listener.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.cc.utils.bitmap.ImageUtil;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public final class ImageDisplayListener extends ImageLoadListener2 {

    public final ImageView imageView;
    public final Drawable placeholder;
    public final RoundedBitmapDisplayer displayer;

    public ImageDisplayListener(ImageView imageView, Drawable placeholder, RoundedBitmapDisplayer displayer) {
        this.imageView = imageView;
        this.placeholder = placeholder;
        this.displayer = displayer;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loader can report completion with no bitmap, so that case falls back to the
        // placeholder just like a failure.
        if (loadedImage == null) {
            displayDrawable(imageView, placeholder);
            return;
        }

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        displayer.display(loadedImage, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE); // 本地内存Bitmap
    }

    @Override
    public void onLoadingFailed(String imageUri, View view) {
        displayDrawable(imageView, placeholder);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        displayDrawable(imageView, placeholder);
    }

    public final void displayDrawable(ImageView imageView, Drawable drawable) {
        // The drawable is turned into a bitmap first because the displayer only takes bitmaps; if
        // the conversion yields null, the view is left as it is.
        Bitmap bm = ImageUtil.drawableToBitmap(drawable);
        if (bm == null) {
            return;
        }

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        displayer.display(bm, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE); // 本地内存Bitmap
    }
}
