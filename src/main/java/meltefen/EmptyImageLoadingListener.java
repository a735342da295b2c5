/*
 * Gives an ImageLoadingListener that ignores all four loading events, usable wherever a listener
 * is required or as a base whose subclasses override only the callbacks they need.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Implementation of {@link ImageLoadingListener} - does nothing
 */
public class EmptyImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// empty implementation
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// empty implementation
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// empty implementation
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		// empty implementation
	}

}
