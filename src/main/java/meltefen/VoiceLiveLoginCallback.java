package meltefen;

import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;

/**
 * Applies the skin with the current user info on both success and failure, so the activity is
 * skinned either way.
 */
public class VoiceLiveLoginCallback implements LiveInfoLoader.UserCallback {
    public final VoiceLiveActivity voiceLiveActivity;

    public VoiceLiveLoginCallback(VoiceLiveActivity activity) {
        this.voiceLiveActivity = activity;
    }

    @Override
    public void onFailed() {
        VoiceLiveActivity.applySkin(this.voiceLiveActivity, LiveInfoLoader.getInstance().getUserInfo());
    }

    @Override
    public void onSuccess() {
        VoiceLiveActivity.applySkin(this.voiceLiveActivity, LiveInfoLoader.getInstance().getUserInfo());
    }
}
