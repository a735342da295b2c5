package meltefen;

import android.view.View;

import com.netease.ccrlsdk.web.activity.BannerActivity;

/**
 * The title bar's back arrow of the banner screen.
 */
public class BackClickListener2 implements View.OnClickListener {
    public final BannerActivity activity;

    public BackClickListener2(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BannerActivity.exit(activity);
    }
}
