/*
 * Relays the service-rule dialog that PhoneCheckCallback shows for a number whose account is not
 * enabled. Agreeing opens the second mobile login with the stored config. The rule link opens the
 * URL held in that config's token field.
 */
package com.netease.mpay;

import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.task.ServiceRuleConfirmDialog;

/**
 * Dialog listener for PhoneCheckCallback. Refusing leaves the user on the login page.
 */
class MobileServiceRuleCallback implements ServiceRuleConfirmDialog.ServiceRuleDialogListener {
    final PhoneCheckCallback owner;
    final LoginConfig response;

    MobileServiceRuleCallback(PhoneCheckCallback owner, LoginConfig response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onAgree() {
        owner.openMobile2Login(response);
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onServiceRuleClick() {
        owner.openServiceRule(response);
    }
}
