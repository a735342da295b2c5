/*
 * Applies the current skin model from LiveInfoLoader to the voice live activity once user loading
 * ends.
 */
package meltefen;

import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;

public class VoiceLiveLoginCallback implements LiveInfoLoader.UserCallback {
    public final VoiceLiveActivity voiceLiveActivity;

    public VoiceLiveLoginCallback(VoiceLiveActivity activity) {
        this.voiceLiveActivity = activity;
    }

    @Override
    public void onFailure() {
        // Failure applies the skin too, so the activity is skinned whichever way loading ends.
        VoiceLiveActivity.applySkin(this.voiceLiveActivity, LiveInfoLoader.getInstance().getSkinModel());
    }

    @Override
    public void onSuccess() {
        VoiceLiveActivity.applySkin(this.voiceLiveActivity, LiveInfoLoader.getInstance().getSkinModel());
    }
}
