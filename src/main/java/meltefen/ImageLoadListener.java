/*
 * Passes ImageLoader callbacks on to an RxJava emitter. A cancelled load completes with no item. A
 * finished load emits the bitmap and then completes. A failed load emits the failure's cause as an
 * error.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.nostra13.universalimageloader.core.assist.FailReason;

import io.reactivex.ObservableEmitter;

public class ImageLoadListener extends EmptyImageLoadingListener {

    public final ObservableEmitter emitter;

    public ImageLoadListener(BitmapObservable bitmapObservable, ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        emitter.onComplete();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap is only logged; it is still passed to onNext.
        if (loadedImage == null) {
            CLog.d("GameHighlight", "url:%s empty", imageUri);
        }
        emitter.onNext(loadedImage);
        // Completes right after the single item, so each load yields at most one bitmap.
        emitter.onComplete();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Errors carry only the cause from failReason, not its failure type.
        emitter.onError(failReason.getCause());
    }

}
