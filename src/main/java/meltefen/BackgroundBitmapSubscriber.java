/*
 * Receives a bitmap from an observable stream, sets it as the background of the settings
 * fragment's start-live button, then hides the given text view. Each emitted value is cast to
 * Bitmap, so the stream must emit only bitmaps.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

public class BackgroundBitmapSubscriber extends QuietDisposableObserver {

    public final TextView view;
    public final LiveSettingDialogFragment fragment;

    public BackgroundBitmapSubscriber(LiveSettingDialogFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onNext(Object t) {
        Bitmap bitmap = (Bitmap) t;
        LiveSettingDialogFragment.getStartLiveButton(fragment).setBackground(new BitmapDrawable(bitmap));
        view.setVisibility(View.GONE);
    }
}
