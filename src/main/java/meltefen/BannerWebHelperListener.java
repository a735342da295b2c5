package meltefen;

import com.netease.ccrlsdk.web.activity.BannerActivity;

/**
 * The web page's close request closes the banner screen.
 */
public class BannerWebHelperListener extends NoopLiveListener {
    public final BannerActivity activity;

    public BannerWebHelperListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        activity.finish();
    }
}
