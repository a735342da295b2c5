/*
 * Live listener built on NoopLiveListener whose only action, perform, finishes the banner activity
 * it was built with.
 */
package meltefen;

import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerCloser extends NoopLiveListener {
    public final BannerActivity activity;

    public BannerCloser(BannerActivity bannerActivity) {
        this.activity = bannerActivity;
    }

    @Override
    public void perform() {
        this.activity.finish();
    }
}
