package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

/**
 * "Cancel" on the send-SMS dialog: the dialog closes, nothing is sent.
 */
public class SmsCancelListener implements View.OnClickListener {
    public final AuthBindPhoneFragment fragment;

    public SmsCancelListener(AuthBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthBindPhoneFragment.getSendDialog(fragment).dismiss();
    }
}
