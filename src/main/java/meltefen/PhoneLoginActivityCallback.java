/*
 * Handles a dialog's result: when it is true, it opens the SMS app for LivePhoneLoginActivity with
 * the stored account and password; when it is false, it does nothing.
 */
package meltefen;

import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;

public class PhoneLoginActivityCallback implements DialogCallback {

    public final LivePhoneLoginActivity activity;
    public final String account;
    public final String password;

    public PhoneLoginActivityCallback(LivePhoneLoginActivity loginActivity, String accountValue, String passwordValue) {
        activity = loginActivity;
        account = accountValue;
        password = passwordValue;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            LivePhoneLoginActivity.launchSmsApp(activity, account, password);
        }

    }
}
