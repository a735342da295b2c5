/*
 * Verifies a password with the server. When the server answers with a non-empty message, that
 * message is stored as the token of the saved account that matches code. verifyPassword drives the
 * whole flow. It opens a password dialog under the common config's verify policy and refuses empty
 * input with an error shown in the dialog. Otherwise it starts a task: errors stay in the open
 * dialog, and success dismisses it and hands the message to the PasswordCallback. Cancelling the
 * dialog goes straight to onCancel.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.PasswordVerifyRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.PasswordInputDialog;

public class PasswordVerifyTask extends Request2<MessageResponse> {
    private String code;
    private String password;
    private String extra;

    /**
     * code selects the stored account to update, and extra is sent to the server along with the
     * password.
     */
    public static void verifyPassword(final Activity context, final String appId, final String key, final String title, final String code, final String extra, final PasswordCallback callback){
        final PasswordInputDialog dialog = new PasswordInputDialog(context);
        dialog.showInputDialog(title, new CommonConfigStore(context).getCommonConfig().verifyPolicy, new PasswordInputDialog.InputListener() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onInput(String password) {
                if(TextUtils.isEmpty(password)){
                    // The dialog stays open and no request is made, so the user can type again.
                    dialog.showErrorRes(R.string.netease_mpay__input_password_to_verify_urs);
                } else {
                    // This entry point always sends type 1.
                    PasswordVerifyTask task = new PasswordVerifyTask(context, appId, key, code, extra, password, 1, new ResultCallback2<MessageResponse>() {
                        @Override
                        public void onError(ErrorCode error, String msg) {
                            // Errors keep the dialog up with the message shown in it, so the user
                            // can retry.
                            showErrorMessage(msg);
                        }

                        @Override
                        public void onSuccess(MessageResponse message) {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            // onConfirm runs only for a non-null response; a null one dismisses
                            // the dialog without any PasswordCallback call.
                            if(message != null){
                                callback.onConfirm(message.message);
                            }
                        }

                        private void showErrorMessage(String msg){
                            dialog.showError(msg);
                        }
                    });
                    task.start();
                }
            }
        });
    }

    /**
     * Sent in the verify request; set only by the constructor.
     */
    int type;

    public PasswordVerifyTask(Activity context, String appId, String key, String code, String extra, String password, int type, ResultCallback2 callback) {
        super(context, appId, key, callback);
        this.code = code;
        this.password = password;
        this.extra = extra;
        this.type = type;
        super.showProgress();
    }

    @Override
    protected MessageResponse runInBackground(TaskContext state) throws ServerError {
        MessageResponse message = new UrlBuilder<MessageResponse>(context, appId, key).execute(new PasswordVerifyRequest(state.getDevice().deviceId, extra, password, type));
        // The account is looked up by code before the answer is checked.
        Account account = state.session.accounts().findAccount(code);
        // Only a non-empty message counts as a new token; otherwise nothing is saved and the
        // message is returned as is.
        if(message != null && !TextUtils.isEmpty(message.message)) {
            account.token = message.message;
            Account old = state.getAccount();
            // The last argument is true only when the session's current account has the same uid
            // as the account being saved.
            state.session.accounts().save(account, key, old != null && TextUtils.equals(old.uid, account.uid));
        }
        return message;
    }

    /**
     * Receives the server's message on success, or a cancel from the dialog.
     */
    public interface PasswordCallback {
        void onConfirm(String resp);
        void onCancel();
    }
}
