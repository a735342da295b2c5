/*
 * Click listener that, on any click, calls LiveEndDialogFragment.openSettings with the fragment it
 * was built with.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.live.fragment.LiveEndDialogFragment;

public class LiveEndDialogCloseListener implements View.OnClickListener {

    public final LiveEndDialogFragment fragment;

    public LiveEndDialogCloseListener(LiveEndDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LiveEndDialogFragment.openSettings(fragment);
    }
}
