/*
 * Receives a bitmap from an observable stream and sets it, wrapped in a drawable, as the
 * background of the held RelativeLayout.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

public class RelativeBackgroundSubscriber extends QuietDisposableObserver {

    public final RelativeLayout layout;

    public RelativeBackgroundSubscriber(LiveSettingDialogFragment fragment, RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onNext(Object object) {
        // Each emitted item must be a Bitmap or the cast throws ClassCastException; every new item
        // replaces the previous background.
        Bitmap myBitmap = (Bitmap) object;
        @SuppressWarnings("deprecation")
        Drawable drawable = new BitmapDrawable(myBitmap);
        layout.setBackground(drawable);
    }

}
