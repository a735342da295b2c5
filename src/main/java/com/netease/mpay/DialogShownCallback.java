/*
 * Once the SMS dialog for a failed bind is shown, starts the credential login with no verified
 * params and with that dialog, so the login outcome can dismiss it.
 */
package com.netease.mpay;

import android.app.Dialog;

class DialogShownCallback implements SmsLoginPresenter.SmsDialogCallback {
    final DialogVerifyCallback owner;

    DialogShownCallback(DialogVerifyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogShown(Dialog dialog) {
        owner.owner.verifyAccount(null, dialog);
    }
}
