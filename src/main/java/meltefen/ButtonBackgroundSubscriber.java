/*
 * Observer that paints a loaded bitmap onto a RadioButton as its background, or falls back to the
 * normal quality-button drawable when loading fails.
 */
package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RadioButton;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

public class ButtonBackgroundSubscriber extends QuietDisposableObserver {
    public final RadioButton button;

    public ButtonBackgroundSubscriber(LiveSettingActivity activity, RadioButton button) {
        this.button = button;
    }

    @Override
    public void onError(Throwable e) {
        CLog.e("changeBtnBackground", e);
        button.setBackground(ResourceHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_normal));
    }

    @Override
    public void onNext(Object bitmap) {
        // Text is cleared so only the image shows; onNext expects a Bitmap, and the cast fails for
        // anything else.
        button.setText("");
        button.setBackground(new BitmapDrawable((Bitmap) bitmap));
    }
}
