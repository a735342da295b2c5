/*
 * Receives actions from the mobile login view and passes them to the owning screen. A submitted
 * number is checked for emptiness before an AccountQueryTask queries it, with MobileCheckCallback
 * taking the reply. Messages and loading state go straight to the screen's toast and loading
 * indicator.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginIntentParams;
import com.netease.mpay.task.AccountQueryTask;
import com.netease.mpay.view.login.LoginContentPresenter;
import com.netease.mpay.view.widget.PhoneInputHelper;

class MobileLoginCallback implements LoginContentPresenter.Callback2 {
    final MobileLoginActivity loginActivity;

    MobileLoginCallback(MobileLoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void onMobileSubmitted(String input) {
        // Login data for channel 14 is saved before the input is checked, so an empty submission
        // is recorded too.
        SdkContext.getInstance().saveLoginData(14, false);
        if (PhoneInputHelper.isNumberEmpty(input)) {
            loginActivity.toast(PluginHelper.getString(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            // The same raw input is used both for the query and for the callback, which later
            // passes it to the login screen.
            new AccountQueryTask(loginActivity.activity, ((LoginIntentParams) loginActivity.params).getAppId(), ((LoginIntentParams) loginActivity.params).getChannel(), input, false,
                    new MobileCheckCallback(this, input)
            ).execute();
        }
    }

    @Override
    public void onMessage(String message) {
        loginActivity.toast(message);
    }

    @Override
    public void onLoading() {
        loginActivity.showLoading();
    }

    @Override
    public void onDismiss() {
        loginActivity.dismissLoading();
    }
}
