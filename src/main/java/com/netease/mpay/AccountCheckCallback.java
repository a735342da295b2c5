/*
 * Handles the result of the mobile-number check started by ViewListener.onMobileLogin and sends
 * the user into the mobile login screen. On success it branches on two things: whether the number
 * is registered, and whether the privacy box is ticked. A registered number goes to login at once
 * or after an agreement prompt. An unregistered one goes through the service-rule dialog or an
 * agreement check first. Errors are only toasted, and both the dialog and the prompts end in the
 * same openMobileLogin launch.
 */
package com.netease.mpay;

import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.task.base.ResultCallback2;

class AccountCheckCallback implements ResultCallback2<MobileLoginResponse> {
    final ViewListener listener;
    final String phone;

    AccountCheckCallback(ViewListener listener, String phone) {
        this.listener = listener;
        this.phone = phone;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        listener.presenter.toast(message);
    }

    /**
     * Wraps this response in an AccountServiceRuleCallback, so that agreeing in the dialog
     * launches the mobile login with the same response.
     */
    private void showServiceRuleDialog(final MobileLoginResponse response) {
        ServiceRuleConfirmDialog serviceDialog = new ServiceRuleConfirmDialog(listener.presenter.activity, new AccountServiceRuleCallback(this, response));
        serviceDialog.show();
    }

    /**
     * Uses request code 6, the code LoginPresenter uses for channel logins. The typed phone number
     * and the check response travel in the SmsPreferIntent.
     */
    final void openMobileLogin(MobileLoginResponse response) {
        ActivityLauncher.launch(listener.presenter.activity, ActivityLauncher.ActivityType.MobileLoginActivity,
                new SmsPreferIntent(((ActionParams) listener.presenter.params).getAuthIntent(),
                        phone,
                        null,
                        SmsPreferIntent.MobileLoginFrom.LOGIN,
                        response),
                null,
                6);
    }

    @Override
    public void onSuccess(final MobileLoginResponse mobileLoginResponse) {
        // The whole result is dropped when the presenter has no view or no login config.
        if (listener.presenter.loginView != null && listener.presenter.config != null) {
            if (mobileLoginResponse.registered) {
                if (listener.presenter.loginView.isPrivacyChecked()) {
                    openMobileLogin(mobileLoginResponse);
                } else {
                    listener.presenter.loginView.requireAgreement(() -> openMobileLogin(mobileLoginResponse));
                }
            } else {
                if (listener.presenter.loginView.isPrivacyChecked()) {
                    showServiceRuleDialog(mobileLoginResponse);
                } else {
                    // For an unregistered number with the box unticked, the agreement check takes
                    // the place of the service-rule dialog, and accepting it opens the login
                    // directly.
                    listener.presenter.loginView.checkAgreement(() -> openMobileLogin(mobileLoginResponse), false, true, null);
                }
            }
        }
    }
}
