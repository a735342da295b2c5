/*
 * Observer that takes each emitted item as a Bitmap and sets it as the background of the layout
 * given at construction.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class BackgroundLoader extends QuietDisposableObserver {
    public final RelativeLayout background;

    public BackgroundLoader(VoiceLiveDialogFragment voiceLiveDialogFragment, RelativeLayout relativeLayout) {
        this.background = relativeLayout;
    }

    @Override // meltefen.QuietDisposableObserver
    public void onNext(Object bitmap) {
        // An item that is not a Bitmap fails here with a ClassCastException.
        this.background.setBackground(new BitmapDrawable((Bitmap) bitmap));
    }
}
