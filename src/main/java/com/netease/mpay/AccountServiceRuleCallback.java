/*
 * Listens to the service-rule dialog that AccountCheckCallback shows for an unregistered mobile
 * number. Agreeing launches the mobile login with the response the dialog was built for. Refusing
 * does nothing, and the rule link opens the mobile service rule and records a click.
 */
package com.netease.mpay;

import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.widget.StatsTracker;

class AccountServiceRuleCallback implements ServiceRuleConfirmDialog.ServiceRuleDialogListener {
    final AccountCheckCallback owner;
    final MobileLoginResponse response;

    AccountServiceRuleCallback(AccountCheckCallback owner, MobileLoginResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onAgree() {
        owner.openMobileLogin(response);
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onServiceRuleClick() {
        owner.listener.presenter.openRule(LoginRequestTask.LoginType.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackPageButtonClick(owner.listener.presenter.activity, "service_rule");
    }
}
