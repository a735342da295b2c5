package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

/**
 * Sets the skin's body picture as the background of the screen's middle part.
 */
public class BodyBgConsumer extends QuietDisposableObserver<Bitmap> {
    public final RelativeLayout view;

    public BodyBgConsumer(LiveSettingActivity owner, RelativeLayout view) {
        this.view = view;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
