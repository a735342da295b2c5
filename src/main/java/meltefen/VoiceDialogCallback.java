/*
 * Callback for LiveInfoLoader's user loading that applies the loader's current skin model to the
 * voice live fragment on both success and failure, so the skin is set either way.
 */
package meltefen;

import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class VoiceDialogCallback implements LiveInfoLoader.UserCallback {
    public final VoiceLiveDialogFragment fragment;

    public VoiceDialogCallback(VoiceLiveDialogFragment voiceLiveDialogFragment) {
        this.fragment = voiceLiveDialogFragment;
    }

    @Override // meltefen.LiveInfoLoader$UserCallback
    public void onFailure() {
        VoiceLiveDialogFragment.applySkinFor(this.fragment, LiveInfoLoader.getInstance().getSkinModel());
    }

    @Override // meltefen.LiveInfoLoader$UserCallback
    public void onSuccess() {
        VoiceLiveDialogFragment.applySkinFor(this.fragment, LiveInfoLoader.getInstance().getSkinModel());
    }
}
