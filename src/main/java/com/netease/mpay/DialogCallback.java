/*
 * Handles verification for the channel 26 flow once the login view asks for it. A successful
 * verify starts a bind task, and that task's listener drives the SMS countdown. A verify error, or
 * the SMS dialog appearing after a bind server failure, starts a credential login instead. The
 * accountName field holds the verified-params string that DeleteAccountCallback.onVerifyRequired
 * received.
 */
package com.netease.mpay;

import android.app.Dialog;

import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.task.BindAccountTask;
import com.netease.mpay.task.CredentialLoginTask;
import com.netease.mpay.view.login.LoginView;
import com.netease.mpay.view.login2.SmsLoginView;

class DialogCallback implements LoginView.VerifyListener {
    final DeleteAccountCallback owner;
    final String accountName;

    DialogCallback(DeleteAccountCallback owner, String accountName) {
        this.owner = owner;
        this.accountName = accountName;
    }

    @Override
    public void onVerifySuccess(SmsLoginView.CountdownCallbacks callbacks) {
        BindAccountTask bindAccountTask = new BindAccountTask(owner.listener.presenter.activity, ((ActionParams) owner.listener.presenter.params).getGameId(), ((ActionParams) owner.listener.presenter.params).getChannel(), accountName, new DialogVerifyCallback(this, callbacks));
        bindAccountTask.execute();
    }

    @Override
    public void onVerifyError(String verifiedParams) {
        verifyAccount(verifiedParams, null);
    }

    /**
     * Called two ways. onVerifyError passes its params with a null dialog. DialogShownCallback
     * passes null params with the shown dialog, which DialogLoginCallback dismisses when the login
     * ends.
     */
    final void verifyAccount(String verifiedParams, Dialog dialog) {
        CredentialLoginTask loginTask = new CredentialLoginTask(owner.listener.presenter.activity, ((ActionParams) owner.listener.presenter.params).getGameId(), ((ActionParams) owner.listener.presenter.params).getChannel(), ((ActionParams) owner.listener.presenter.params).toAuthParams(), accountName, verifiedParams, new DialogLoginCallback(this, dialog));
        loginTask.execute();
    }
}
