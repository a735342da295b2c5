/*
 * Completes the credential login started by DialogCallback.verifyAccount. On success it dismisses
 * any SMS dialog and finishes the login activity with the session. On failure it shows the message
 * and destroys the login view.
 */
package com.netease.mpay;

import android.app.Dialog;

import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.base.ResultCallback2;

class DialogLoginCallback implements BaseLoginTask.LoginCallback {
    final DialogCallback owner;
    final Dialog dialog;

    DialogLoginCallback(DialogCallback owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String sessionId, LoginStateResponse loginStateResponse) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        owner.owner.listener.presenter.finishWithIntent(new LoginSuccessResult(sessionId, loginStateResponse));
    }

    @Override
    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
        // A recoverable error leaves the dialog open, and any other error closes it before the
        // toast.
        if (this.dialog != null && !errorCode.isRecoverable()) {
            this.dialog.dismiss();
        }
        owner.owner.listener.presenter.toast(message);
        owner.owner.listener.presenter.loginView.destroyView();
    }
}
