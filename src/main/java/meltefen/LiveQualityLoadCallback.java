/*
 * Applies the loader's current skin model to the settings dialog when loading ends. Success and
 * failure do the same thing, so the dialog is skinned either way with whatever model the loader
 * holds at that moment.
 */
package meltefen;

import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

public class LiveQualityLoadCallback implements LiveInfoLoader.UserCallback {

    public final LiveSettingDialogFragment fragment;

    public LiveQualityLoadCallback(LiveSettingDialogFragment liveSettingDialogFragment) {
        this.fragment = liveSettingDialogFragment;
    }

    @Override
    public void onFailure() {
        LiveSettingDialogFragment.applySkinFor(this.fragment, LiveInfoLoader.getInstance().getSkinModel());
    }

    @Override
    public void onSuccess() {
        LiveSettingDialogFragment.applySkinFor(this.fragment, LiveInfoLoader.getInstance().getSkinModel());
    }
}
