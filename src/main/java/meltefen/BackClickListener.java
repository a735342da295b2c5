package meltefen;

import android.view.View;

import com.netease.ccrlsdk.live.activity.LiveEndActivity;

/**
 * "Back" on the live-end screen: back to the live setting screen.
 */
public class BackClickListener implements View.OnClickListener {
    public final LiveEndActivity activity;

    public BackClickListener(LiveEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnToLiveSetting();
    }
}
