/*
 * Connects the service-rule dialog back to the phone login flow. Agreeing continues with the saved
 * response through GameInfoLoginCallback.loginWithResult. Tapping the rule link opens the mobile
 * service rule and records a "service_rule" button click.
 */
package com.netease.mpay;

import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.widget.StatsTracker;

class GameInfoServiceRuleCallback implements ServiceRuleConfirmDialog.ServiceRuleDialogListener {
    final GameInfoLoginCallback mobileCallback;
    final MobileLoginResponse response;

    GameInfoServiceRuleCallback(GameInfoLoginCallback mobileCallback,
                        MobileLoginResponse response) {
        this.mobileCallback = mobileCallback;
        this.response = response;
    }

    @Override
    public void onAgree() {
        mobileCallback.loginWithResult(response);
    }

    @Override
    public void onRefuse() {
    }

    @Override
    public void onServiceRuleClick() {
        mobileCallback.viewListener.loginActivity.openRule(LoginRequestTask.LoginType.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackPageButtonClick(mobileCallback.viewListener.loginActivity.activity, "service_rule");
    }
}
