package meltefen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

/**
 * "Send" on the send-SMS dialog: opens the messages app with the verify word addressed to the
 * number the server gave, then closes the dialog.
 */
public class SmsSendListener implements View.OnClickListener {
    public final AuthBindPhoneFragment fragment;

    public SmsSendListener(AuthBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + fragment.smsPhone));
        intent.putExtra("sms_body", fragment.smsWord);
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CLog.w("AuthBindPhoneFragment", "no sms app", e);
        }
        AuthBindPhoneFragment.getSendDialog(fragment).dismiss();
    }
}
