/*
 * Receives the outcome of the account task that ViewListener.onChannelLogin starts for channel 26.
 * It keeps the channel code and message so that the confirmation dialog can restart the same
 * request. A confirmation request shows that dialog, and a verification request hands a
 * DialogCallback to the login view. Success finishes with the session, and failures are toasted.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.DeleteAccountTask;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.task.base.ResultCallback2;

class DeleteAccountCallback implements DeleteAccountTask.Listener {
    final ViewListener listener;
    final int errorCode;
    final String message;

    DeleteAccountCallback(ViewListener listener, int errorCode, String message) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
        listener.presenter.toast(message);
    }

    @Override
    public void onConfirmRequired(String tip) {
        // The tip is not displayed. Agreeing in the dialog calls onChannelLogin again with the
        // stored code and message, which starts a new task.
        final ServiceRuleConfirmDialog serviceDialog = new ServiceRuleConfirmDialog(listener.presenter.activity, new DeleteServiceRuleCallback(this));
        serviceDialog.show();
    }

    @Override
    public void onSuccess(String sessionId, LoginStateResponse loginStateResponse) {
        listener.presenter.finishWithIntent(new LoginSuccessResult(sessionId, loginStateResponse));
    }

    @Override
    public void onVerifyRequired(String verifiedParams, String contact) {
        listener.presenter.loginView.setVerifyListener(contact, new DialogCallback(this, verifiedParams));
    }
}
