/*
 * Turns an asynchronous image load into an RxJava source. Each subscription starts a load of url
 * through the shared ImageLoader with the cached display options, and ImageLoadListener turns the
 * outcome into emitter events.
 */
package meltefen;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class BitmapObservable implements ObservableOnSubscribe<Bitmap> {

    public final String url;

    public BitmapObservable(String url) {
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<Bitmap> emitter) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = ImageLoaderOptions.cachedOptions;
        // Each subscription starts its own load with its own listener, so two subscribers trigger
        // two loads.
        imageLoader.loadImage(url, null, options, new ImageLoadListener(this, emitter));
    }
}
