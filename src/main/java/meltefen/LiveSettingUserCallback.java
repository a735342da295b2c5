/*
 * Callback that applies the LiveInfoLoader's current skin model to the settings activity on
 * success and on failure alike, so the activity gets a skin whichever way user loading ends.
 */
package meltefen;

import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

public class LiveSettingUserCallback implements LiveInfoLoader.UserCallback {
    public final LiveSettingActivity activity;

    public LiveSettingUserCallback(LiveSettingActivity activity) {
        this.activity = activity;
    }

    @Override // meltefen.LiveInfoLoader.UserCallback
    public void onSuccess() {
        LiveSettingActivity.applySkin(this.activity, LiveInfoLoader.getInstance().getSkinModel());
    }

    @Override // meltefen.LiveInfoLoader.UserCallback
    public void onFailure() {
        LiveSettingActivity.applySkin(this.activity, LiveInfoLoader.getInstance().getSkinModel());
    }
}
