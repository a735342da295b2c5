package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

/**
 * Sets the skin's user picture as the background of the anchor row.
 */
public class UserBgConsumer extends QuietDisposableObserver<Bitmap> {
    public final LinearLayout view;

    public UserBgConsumer(LiveSettingActivity owner, LinearLayout view) {
        this.view = view;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
