/*
 * Listens to the service-rule dialog raised when the channel 26 task asks for confirmation.
 * Agreeing re-runs ViewListener.onChannelLogin with the code and message held by the owning
 * DeleteAccountCallback. Refusing does nothing, and the rule link opens the mobile service rule
 * and logs a click.
 */
package com.netease.mpay;

import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.widget.StatsTracker;

class DeleteServiceRuleCallback implements ServiceRuleConfirmDialog.ServiceRuleDialogListener {
    final DeleteAccountCallback owner;

    DeleteServiceRuleCallback(DeleteAccountCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAgree() {
        owner.listener.onChannelLogin(owner.errorCode, owner.message);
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
