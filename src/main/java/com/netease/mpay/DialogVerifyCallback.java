/*
 * Listens to the bind task started after a successful verification. Success starts the view's
 * countdown and a plain failure resets it, each only when countdown callbacks were given. A server
 * failure shows the SMS dialog, whose shown-callback leads on to the credential login.
 */
package com.netease.mpay;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.task.BindAccountTask;
import com.netease.mpay.view.login2.SmsLoginView;

class DialogVerifyCallback implements BindAccountTask.BindAccountListener {
    final DialogCallback owner;
    final SmsLoginView.CountdownCallbacks callback;

    DialogVerifyCallback(DialogCallback owner, SmsLoginView.CountdownCallbacks callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onCountdownStart();
        }
    }

    @Override
    public void onServerFailure(String contact, ServerError.ServerResultInfo info) {
        SmsLoginPresenter.showSms(owner.owner.listener.presenter.activity, info, new DialogShownCallback(this));
    }

    @Override
    public void onFailure(String message) {
        if (callback != null) {
            callback.onCountdownReset();
        }
    }
}
