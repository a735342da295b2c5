/*
 * Receives the outcome of the MobileBindTask started by AccountViewListener.onSubmit. A failure
 * shows the message and clears the password field through the page callback. A success wraps the
 * uid and login state in a LoginSuccessResult and passes it to the activity's onResult.
 */
package com.netease.mpay;

import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.view.login2.UrsLoginPage;

class PasswordLoginCallback implements BaseLoginTask.LoginCallback {
    final AccountViewListener viewListener;
    final UrsLoginPage.UrsPasswordCallback passwordCallback;

    PasswordLoginCallback(AccountViewListener viewListener, UrsLoginPage.UrsPasswordCallback passwordCallback) {
        this.viewListener = viewListener;
        this.passwordCallback = passwordCallback;
    }

    @Override
    public void onFailure(ResultCallback2.ErrorCode error, String message) {
        viewListener.loginActivity.toast(message);
        passwordCallback.clearPassword();
    }

    @Override
    public void onSuccess(String uid, LoginStateResponse state) {
        // onResult sends a LoginSuccessResult straight to finishLogin, which finishes the screen
        // and notifies the caller.
        viewListener.loginActivity.onResult(new LoginSuccessResult(uid, state));
    }
}
