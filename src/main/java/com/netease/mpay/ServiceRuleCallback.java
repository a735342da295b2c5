/*
 * Reacts to the service-rule dialog shown when a checked account is not enabled. Tapping the rules
 * opens the config's token as a URL and tracks the click. Agreeing starts the mobile login with
 * the same config, and refusing does nothing.
 */
package com.netease.mpay;

import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.widget.StatsTracker;

class ServiceRuleCallback implements ServiceRuleConfirmDialog.ServiceRuleDialogListener {
    final MobileCheckCallback checkCallback;
    final LoginConfig config;

    ServiceRuleCallback(MobileCheckCallback callback, LoginConfig config) {
        checkCallback = callback;
        this.config = config;
    }

    @Override
    public void onServiceRuleClick() {
        // The token field of the login config is what gets opened as the rules page; the click is
        // tracked as "service_rule".
        checkCallback.loginCallback.loginActivity.openUrl(config.token);
        StatsTracker.getInstance().trackPageButtonClick(checkCallback.loginCallback.loginActivity.activity,
                "service_rule");
    }

    @Override
    public void onAgree() {
        checkCallback.startMobileLogin(config);
    }

    /**
     * No login is started and no result is sent on refusal.
     */
    @Override
    public void onRefuse() {

    }
}
