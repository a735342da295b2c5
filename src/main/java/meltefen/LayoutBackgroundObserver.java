/*
 * Observer that wraps each emitted Bitmap in a BitmapDrawable and makes it the background of the
 * given RelativeLayout.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;

public class LayoutBackgroundObserver extends QuietDisposableObserver {

    public final RelativeLayout layout;

    public LayoutBackgroundObserver(VoiceLiveActivity activity, RelativeLayout layout) {
        this.layout = layout;
    }
    @Override
    public void onNext(Object o) {
        // Every emitted item must be a Bitmap; anything else fails this cast.
        Bitmap bitmap = (Bitmap) o;
        layout.setBackground(new BitmapDrawable(bitmap));
    }
}
