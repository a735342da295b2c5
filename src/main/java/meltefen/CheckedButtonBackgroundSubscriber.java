package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RadioButton;

import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

/**
 * Puts the skin's picture of a checked quality on the button; the picture carries the label.
 */
public class CheckedButtonBackgroundSubscriber extends QuietDisposableObserver<Bitmap> {
    public final RadioButton view;

    public CheckedButtonBackgroundSubscriber(LiveSettingDialogFragment owner, RadioButton view) {
        this.view = view;
    }

    @Override
    public void onNext(Bitmap bitmap) {
        view.setText("");
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
