package meltefen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class VoiceTextViewBackgroundSubscriber extends QuietDisposableObserver {

    public final TextView view;
    public final VoiceLiveDialogFragment fragment;

    public VoiceTextViewBackgroundSubscriber(VoiceLiveDialogFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onNext(Object t) {
        Bitmap bitmap = (Bitmap) t;
        VoiceLiveDialogFragment.getStartLiveButton(fragment).setBackground(new BitmapDrawable(bitmap));
        view.setVisibility(View.GONE);
    }
}
