/*
 * Observer that wraps each emitted Bitmap in a BitmapDrawable and sets it as the given view's
 * background. The fragment argument is not kept.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class ViewBackgroundSubscriber extends QuietDisposableObserver {
    public final View view;
    public ViewBackgroundSubscriber(VoiceLiveDialogFragment fragment, View view1) {
        this.view = view1;
    }

    @Override
    public void onNext(Object t) {
        Bitmap it = (Bitmap) t;
        view.setBackground(new BitmapDrawable( it));
    }
}
