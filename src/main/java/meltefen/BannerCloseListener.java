/*
 * Click listener that does nothing on click and keeps nothing of the activity it is given.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerCloseListener implements View.OnClickListener {
    public BannerCloseListener(BannerActivity bannerActivity) {
    }

    public void onClick(View view) {
    }
}
