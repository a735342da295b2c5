/*
 * Image loading callback base: subclasses must handle completion and failure, while start and
 * cancel default to doing nothing.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.View;

public abstract class ImageLoadListener2 {
    public void onLoadingStarted(String imageUri, View view) {
    }

    public abstract void onLoadingComplete(String imageUri, View view, Bitmap image);

    public abstract void onLoadingFailed(String imageUri, View view);

    public void onLoadingCancelled(String imageUri, View view) {
    }
}
