/*
 * Cancel click handler for the auth screen. It hides the loading indicator and dismisses the
 * dialog returned by getDialog at click time.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

public class ZhimaAuthCancelListener implements View.OnClickListener {

    public final ZhimaAuthActivity activity;

    public ZhimaAuthCancelListener(ZhimaAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideLoading();
        ZhimaAuthActivity.getDialog(activity).dismiss();
    }
}
