/*
 * Handles the result of the GameInfoTask that AccountViewListener.onNotice starts for a phone
 * number. If the response shows the service rules are already accepted, the mobile login screen
 * opens right away. Otherwise a ServiceRuleConfirmDialog is shown, and its agree path calls back
 * into loginWithResult. Errors only show a toast.
 */
package com.netease.mpay;

import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.BindIntent;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.task.ServiceRuleConfirmDialog;

class GameInfoLoginCallback implements ResultCallback2<MobileLoginResponse> {
    final AccountViewListener viewListener;
    final String mobile;

    GameInfoLoginCallback(AccountViewListener viewListener, String mobile) {
        this.viewListener = viewListener;
        this.mobile = mobile;
    }

    /**
     * Package-visible so GameInfoServiceRuleCallback can reuse it after agreement. It builds an
     * SmsPreferIntent from the current BindIntent, the saved number and the response, and launches
     * MobileLoginActivity with request code 9.
     */
    final void loginWithResult(MobileLoginResponse response) {
        SmsPreferIntent smsPreferIntent = new SmsPreferIntent(((BindIntent) viewListener.loginActivity.params), mobile, null, SmsPreferIntent.MobileLoginFrom.LOGIN, response);
        ActivityLauncher
                .launch(viewListener.loginActivity.activity,
                        ActivityLauncher.ActivityType.MobileLoginActivity,
                        smsPreferIntent,
                        null,
                        9);
    }

    @Override
    public void onError(ResultCallback2.ErrorCode result, String message) {
        viewListener.loginActivity.toast(message);
    }

    @Override
    public void onSuccess(MobileLoginResponse mobileLoginResponse) {

        if (mobileLoginResponse.serviceRuleAccepted) {
            loginWithResult(mobileLoginResponse);
        } else {
            ServiceRuleConfirmDialog dlg = new ServiceRuleConfirmDialog(viewListener.loginActivity.activity, new GameInfoServiceRuleCallback(this, mobileLoginResponse));
            dlg.show();
        }
    }
}
