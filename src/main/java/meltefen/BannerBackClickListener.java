package meltefen;

import android.view.View;

import com.netease.ccrlsdk.web.activity.BannerActivity;

/**
 * The title bar's back arrow of the banner screen.
 */
public class BannerBackClickListener implements View.OnClickListener {
    public final BannerActivity activity;

    public BannerBackClickListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BannerActivity.exit(activity);
    }
}
