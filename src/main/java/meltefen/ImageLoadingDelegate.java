/*
 * Adapts image-loader callbacks to an ImageLoadListener2, forwarding each of the four events with
 * the same URI and view.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadingDelegate implements ImageLoadingListener {

    /**
     * Receiver of every forwarded event; if it is null, each callback throws NullPointerException.
     */
    public final ImageLoadListener2 listener;

    public ImageLoadingDelegate(ImageLoadingListenerImpl listenerImpl, ImageLoadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        listener.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The FailReason is dropped, since the target's failure callback takes only the URI and
        // view.
        listener.onLoadingFailed(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The decoded Bitmap is passed through unchanged.
        listener.onLoadingComplete(imageUri,view,loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        listener.onLoadingCancelled(imageUri,view);
    }
}
