package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

/**
 * Puts the skin's start picture on the start button and hides the button's text, which the
 * picture carries.
 */
public class StartTextConsumer extends QuietDisposableObserver<Bitmap> {
    public final LiveSettingActivity activity;
    public final TextView view;

    public StartTextConsumer(LiveSettingActivity owner, TextView view) {
        this.activity = owner;
        this.view = view;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        view.setVisibility(View.GONE);
        LiveSettingActivity.getStartLiveButton(activity).setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
