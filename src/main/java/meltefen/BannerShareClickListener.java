/*
 * Sends the banner's share title and text to any app that accepts plain text, through the system
 * chooser.
 */
package meltefen;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.web.activity.BannerActivity;

/**
 * Shares the banner page: its share title and text with the link, through the system chooser.
 */
public class BannerShareClickListener implements View.OnClickListener {
    public final BannerActivity activity;

    public BannerShareClickListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.shareTitle);
        // A null detail leaves just the link; otherwise a space separates them, so the detail
        // "Watch now" gives "Watch now " followed by the link.
        String detail = activity.shareDetail == null ? "" : activity.shareDetail + " ";
        intent.putExtra(Intent.EXTRA_TEXT, detail + activity.linkUrl);
        // shareTitle also serves as the chooser's title.
        activity.startActivity(Intent.createChooser(intent, activity.shareTitle));
    }
}
