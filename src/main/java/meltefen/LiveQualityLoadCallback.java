package meltefen;

import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

/**
 * Success and failure do the same thing: the fragment is refreshed with whatever live info the
 * loader currently holds.
 */
public class LiveQualityLoadCallback implements LiveInfoLoader.UserCallback {

    public final LiveSettingDialogFragment fragment;

    public LiveQualityLoadCallback(LiveSettingDialogFragment liveSettingDialogFragment) {
        this.fragment = liveSettingDialogFragment;
    }

    @Override
    public void onFailed() {
        LiveSettingDialogFragment.updateLiveInfo(this.fragment, LiveInfoLoader.getInstance().getLiveInfo());
    }

    @Override
    public void onSuccess() {
        LiveSettingDialogFragment.updateLiveInfo(this.fragment, LiveInfoLoader.getInstance().getLiveInfo());
    }
}
