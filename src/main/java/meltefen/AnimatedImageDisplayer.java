/*
 * Shows a bitmap from Universal Image Loader in the ImageView that the ImageAware wraps. Only
 * images that came from the network fade in, from half to full opacity over 200 ms; memory or disk
 * cache hits appear at once.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class AnimatedImageDisplayer implements BitmapDisplayer {

    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The cast assumes the wrapped view is an ImageView. When the wrapped view is null, for
        // example because it was already released, nothing is shown.
        ImageView imageView = (ImageView) imageAware.getWrappedView();
        if (imageView != null) {
            if (loadedFrom == LoadedFrom.NETWORK) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(200);
                // Clearing first stops a fade still running on a reused view before the new fade
                // starts.
                imageView.clearAnimation();
                imageView.startAnimation(alphaAnimation);
                imageView.setImageBitmap(bitmap);
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
