/*
 * Receives the outcome of the email-and-password task started by ViewListener.onLogin. Success
 * finishes the login activity with a LoginSuccessResult built from the session. Failure shows the
 * server message and tells the password page to clear its field.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login2.UrsLoginPage;

class AccountLoginCallback implements BaseLoginTask.LoginCallback {
    final ViewListener listener;
    final UrsLoginPage.UrsPasswordCallback callback;

    AccountLoginCallback(ViewListener listener, UrsLoginPage.UrsPasswordCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }
    @Override
    public void onSuccess(String sessionId, LoginStateResponse loginStateResponse) {
        listener.presenter.finishWithIntent(new LoginSuccessResult(sessionId, loginStateResponse));
    }

    @Override
    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
        listener.presenter.toast(message);
        callback.clearPassword();
    }
}
