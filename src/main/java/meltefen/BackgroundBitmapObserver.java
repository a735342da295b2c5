/*
 * Sets each bitmap an Rx stream emits as the background of the given layout. Errors and completion
 * are ignored through QuietDisposableObserver, so only onNext has any effect.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;

public class BackgroundBitmapObserver extends QuietDisposableObserver<Bitmap> {
    public final RelativeLayout backgroundLayout;

    public BackgroundBitmapObserver(VoiceLiveActivity voiceLiveActivity, RelativeLayout backgroundLayout) {
        this.backgroundLayout = backgroundLayout;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        // A new drawable is made per emission, so each later bitmap replaces the earlier
        // background.
        BitmapDrawable downSamplePicDrawable = new BitmapDrawable(bitmap);
        this.backgroundLayout.setBackground(downSamplePicDrawable);
    }
}
