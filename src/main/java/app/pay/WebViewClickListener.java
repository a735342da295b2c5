/*
 * On click, opens the given url in WebViewActivity with its back button hidden, or reports an
 * error event when the url is empty.
 */
package app.pay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;

public class WebViewClickListener implements View.OnClickListener {

    private FragmentActivity activity;
    private String url;

    public WebViewClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // The view's context is cast on every click, so the view must be hosted by a
        // FragmentActivity. That activity receives the result under request code 1001.
        this.activity = (FragmentActivity) v.getContext();
        if (activity != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("epaysdk_hide_back_button_flag", true);
            activity.startActivityForResult(intent, 1001);
        } else {
            ExceptionUtil.uploadSentry("EP1913_P");
        }
    }
}
