/*
 * Observer that sets each emitted Bitmap as the RelativeLayout's background. The fragment argument
 * is accepted but not kept.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class LayoutBackgroundSubscriber extends QuietDisposableObserver {
    public final RelativeLayout layout;

    public LayoutBackgroundSubscriber(VoiceLiveDialogFragment fragment, RelativeLayout layout1) {
        this.layout = layout1;
    }

    @Override
    public void onNext(Object t) {
        // An item that is not a Bitmap throws ClassCastException here.
        Bitmap it = (Bitmap) t;
        layout.setBackground(new BitmapDrawable(it));
    }
}
