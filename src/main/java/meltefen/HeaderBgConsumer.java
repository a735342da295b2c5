/*
 * Wraps each bitmap the observer receives in a drawable tied to the view's resources and sets it
 * as the title bar's background, so each new bitmap replaces the previous one.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

/**
 * Sets the skin's header picture as the title bar background.
 */
public class HeaderBgConsumer extends QuietDisposableObserver<Bitmap> {
    public final RelativeLayout view;

    public HeaderBgConsumer(LiveSettingActivity owner, RelativeLayout view) {
        this.view = view;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
