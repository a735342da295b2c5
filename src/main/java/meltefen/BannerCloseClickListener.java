/*
 * Click handler that logs the click and then asks the banner activity it was built with to exit
 * through BannerActivity.exit.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerCloseClickListener implements View.OnClickListener {
    public final BannerActivity activity;

    public BannerCloseClickListener(BannerActivity bannerActivity) {
        this.activity = bannerActivity;
    }

    public void onClick(View view) {
        CLog.i("BannerActivity", "mBtnCloseClickListener click doExit");
        BannerActivity.exit(this.activity);
    }
}
