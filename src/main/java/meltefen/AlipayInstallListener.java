/*
 * Handles the confirm button of the Alipay install prompt on the real-name screen: it tries to
 * open Alipay's store listing, then closes the prompt whether or not a store app answered.
 */
package meltefen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

/**
 * "OK" on the install-Alipay dialog: opens Alipay's page in the app store and closes the dialog.
 */
public class AlipayInstallListener implements View.OnClickListener {
    public final ZhimaAuthActivity activity;

    public AlipayInstallListener(ZhimaAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eg.android.AlipayGphone"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no store app installed the failure is only logged.
            CLog.w("ZhimaAuthActivity", "no app store", e);
        }
        // Runs after either outcome of the store launch.
        ZhimaAuthActivity.getDialog(activity).dismiss();
    }
}
