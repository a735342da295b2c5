/*
 * Handles the account-check reply for an entered mobile number. It opens the mobile login screen
 * (request code 6) with the number and the returned login config. If the config marks the account
 * as not enabled, a service-rule dialog is shown first, and agreeing to it leads to the same login
 * screen.
 */
package com.netease.mpay;

import com.netease.mpay.intent.AccountLoginIntent;
import com.netease.mpay.intent.LoginIntentParams;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.ServiceRuleConfirmDialog;

class MobileCheckCallback implements ResultCallback2<LoginConfig> {
    final MobileLoginCallback loginCallback;
    final String mobile;

    MobileCheckCallback(MobileLoginCallback callback, String mobile) {
        loginCallback = callback;
        this.mobile = mobile;
    }

    /**
     * Passes the original login parameters together with the number, no extra value, the LOGIN
     * source and the config; ServiceRuleCallback calls this too after the user agrees.
     */
    final void startMobileLogin(LoginConfig config) {
        ActivityLauncher.launch(loginCallback.loginActivity.activity, ActivityLauncher.ActivityType.Mobile2LoginActivity,
                new AccountLoginIntent((LoginIntentParams) loginCallback.loginActivity.params,
                        mobile, null, SmsPreferIntent.MobileLoginFrom.LOGIN, config),
                null, 6);
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        loginCallback.loginActivity.handleLoginError(
                errorCode,
                message, null);
    }

    @Override
    public void onSuccess(LoginConfig config) {
        // When the account is not enabled, the user must agree to the service rules in the dialog
        // before the login screen opens.
        if (config.accountEnabled) {
            startMobileLogin(config);
        } else {
            new ServiceRuleConfirmDialog(loginCallback.loginActivity.activity,
                    new ServiceRuleCallback(this, config)).show();
        }
    }
}
