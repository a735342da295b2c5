/*
 * Observer that wraps each emitted Bitmap in a BitmapDrawable and makes it the background of the
 * given View.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;

public class ViewBackgroundObserver extends QuietDisposableObserver {

    public final View view;

    public ViewBackgroundObserver(VoiceLiveActivity activity, View view) {
        this.view = view;
    }
    @Override
    public void onNext(Object o) {
        // Every item must be a Bitmap, or this cast fails; each new drawable replaces the previous
        // background.
        Bitmap bitmap = (Bitmap) o;
        view.setBackground(new BitmapDrawable(bitmap));
    }
}
