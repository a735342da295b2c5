/*
 * Handles the account query for a mobile number started by ViewListener.onMobile2Login and routes
 * into the second mobile login screen. It follows the same pattern as AccountCheckCallback, but
 * branches on accountEnabled and treats the config's token as the service-rule URL. Enabled
 * numbers open the login once privacy is agreed. The others go through the
 * MobileServiceRuleCallback dialog or an agreement check. Errors are only toasted.
 */
package com.netease.mpay;

import com.netease.mpay.intent.AccountLoginIntent;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.StatsTracker;

class PhoneCheckCallback implements ResultCallback2<LoginConfig> {
    final ViewListener listener;
    final String phone;

    PhoneCheckCallback(ViewListener listener, String phone) {
        this.listener = listener;
        this.phone = phone;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        listener.presenter.toast(message);
    }

    private void showServiceRuleDialog(final LoginConfig mobileLoginResponse) {
        ServiceRuleConfirmDialog serviceDialog = new ServiceRuleConfirmDialog(listener.presenter.activity, new MobileServiceRuleCallback(this, mobileLoginResponse));
        serviceDialog.show();
    }

    /**
     * The config's token field is opened as the rule URL, from both the dialog link and the
     * agreement check.
     */
    final void openServiceRule(LoginConfig response) {
        listener.presenter.openUrl(response.token);
        StatsTracker.getInstance().trackPageButtonClick(listener.presenter.activity, "service_rule");
    }

    /**
     * Request code 6, as in the other login launches, with the typed phone and the query result
     * wrapped in an AccountLoginIntent.
     */
    final void openMobile2Login(LoginConfig config) {
        ActivityLauncher.launch(listener.presenter.activity, ActivityLauncher.ActivityType.Mobile2LoginActivity,
                new AccountLoginIntent(((ActionParams) listener.presenter.params).getAuthIntent(), phone, null, SmsPreferIntent.MobileLoginFrom.LOGIN, config),
                null,
                6);
    }

    @Override
    public void onSuccess(final LoginConfig config) {
        // Drops the result when the presenter has no view or no login config.
        if (listener.presenter.loginView != null && listener.presenter.config != null) {
            if (config.accountEnabled) {
                if (listener.presenter.loginView.isPrivacyChecked()) {
                    openMobile2Login(config);
                } else {
                    listener.presenter.loginView.requireAgreement(() -> openMobile2Login(config));
                }
            } else {
                if (listener.presenter.loginView.isPrivacyChecked()) {
                    showServiceRuleDialog(config);
                } else {
                    // Unlike AccountCheckCallback, this agreement check gets a rule-link action
                    // that opens the config's URL.
                    listener.presenter.loginView.checkAgreement(() -> openMobile2Login(config), false, true, () -> openServiceRule(config));
                }
            }
        }
    }
}
