/*
 * Logs in to an email account with an SMS code sent to the mobile number bound to it.
 * requestSmsCode asks UrsLoginTask for the email's related mobiles and goes on only when there is
 * exactly one. sendSms then asks SecureActionTask to send to that mobile paired with the email. If
 * sending fails with server result info, a security dialog is shown and the login is driven from
 * it, using the server content as safe rules. Otherwise the user enters the code and login calls
 * doLogin. Both paths end in SmsLoginTask, and success shows the login-success screen.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobileResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SecureActionTask;
import com.netease.mpay.task.SmsLoginTask;
import com.netease.mpay.task.UrsLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.UrsSmsLoginView;
import com.netease.mpay.view.login2.SmsLoginPage;

public class UrsRelatedLoginFlow extends BaseLoginActivity<AuthCallbackIntent> {

    public UrsRelatedLoginFlow(FragmentActivity activity) {
        super(activity);
    }

    private UrsSmsLoginView.SmsLoginListener viewCallback = new UrsSmsLoginView.SmsLoginListener() {
        @Override
        public void showEmptyEmailError() {
            toast(PhoneUtils.getServerMessage(activity, params.getGameId(), R.string.netease_mpay__login_input_urs_template, 1));
        }

        @Override
        public void sendSms(EmailRelatedMobile info, String email, SmsLoginPage.SmsSentCallback callback) {
            // The target pairs the related mobile with the typed email.
            new SecureActionTask(activity, params.getGameId(), params.getChannel(), new SecureActionTask.PairTarget(info.mobile, email), true, new SecureActionTask.ActionCallback() {
                @Override
                public void onSuccess() {
                    toast(PluginHelper.getString(activity, R.string.netease_mpay__sms_send_success));
                    // After the success toast, the page is told through onRetry.
                    callback.onRetry();
                }

                @Override
                public void onFailure(String message, ServerError.ServerResultInfo serverResultInfo) {
                    // With server result info the dialog path takes over. Without it the message
                    // is only toasted and no login starts.
                    if (serverResultInfo != null) {
                        SmsLoginPresenter.showSms(activity, serverResultInfo, new SmsLoginPresenter.SmsDialogCallback() {
                            @Override
                            public void onDialogShown(Dialog dialog) {
                                // The dialog login passes null as the SMS code and null as the
                                // page callback. It passes the server content as safe rules and
                                // the shown dialog, so doLogin can dismiss it.
                                doLogin(email, info.mobile, null, serverResultInfo.content, null, dialog);
                            }
                        });
                    } else {
                        toast(message);
                    }
                }
            }).execute();
        }

        @Override
        public void requestSmsCode(String email, SmsLoginPage.SmsFetchCallback callback) {
            new UrsLoginTask(activity, params.getGameId(), params.getChannel(), email, new ResultCallback2<EmailRelatedMobileResponse>() {
                @Override
                public void onError(ResultCallback2.ErrorCode error, String message) {
                    // Lookup errors go through the shared login error handling with no extra
                    // argument.
                    handleLoginError(error, message, null);
                }

                @Override
                public void onSuccess(EmailRelatedMobileResponse response) {
                    // Only exactly one related mobile moves on to sending. Zero or several both
                    // show the no-bound-phone toast; for example, a list of two mobiles stops
                    // here.
                    if (response.relatedMobiles.size() == 1) {
                        callback.onSmsSent(response.relatedMobiles.get(0), email);
                    } else {
                        toast(activity.getResources().getString(R.string.netease_mpay__urs_login_no_bind_phone));
                    }
                }
            }).execute();
        }

        @Override
        public void login(String email, String mobile, String captcha, SmsLoginPage.LoginCallback loginCallback) {
            // The normal path passes the typed captcha as the SMS code, with no safe rules and no
            // dialog.
            doLogin(email, mobile, captcha, null, loginCallback, null);
        }

        @Override
        public void showInvalidEmail() {
            toast(PhoneUtils.getServerMessage(activity, params.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onLoading() {
            showLoading();
        }

        @Override
        public void onDismiss() {
            dismissLoading();
        }
    };

    /**
     * Either sms is set and loginCallback is given, for a normal code login, or safeRules is set
     * and dialog is given, for a dialog-driven login. Any argument that does not apply is null.
     */
    private void doLogin(String email, String mobile, String sms, String safeRules, SmsLoginPage.LoginCallback loginCallback, Dialog dialog) {
        // The task gets the mobile, the code, the safe rules and the email in that order, plus the
        // intent's auth params.
        new SmsLoginTask(activity, params.getGameId(), params.getChannel(), params.toAuthParams(), mobile, sms, safeRules, email, true, new BaseLoginTask.LoginCallback() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode error, String message) {
                if (null != dialog) {
                    // Keeps the dialog open when the error is recoverable, so the user stays on the
                    // security check.
                    if (!error.isRecoverable()) dialog.dismiss();
                }
                // Runs for every failure, after the dialog has been handled.
                handleLoginError(error, message, null);
                if (null != loginCallback) {
                    // Calls onComplete only when the error cannot be recovered. A recoverable error
                    // leaves the SMS page waiting for the user.
                    if (!error.isRecoverable()) {
                        loginCallback.onComplete();
                    }
                }
            }

            @Override
            public void onSuccess(String username, LoginStateResponse loginStateResponse) {
                // The dialog closes on success before the success screen appears.
                if (null != dialog) dialog.dismiss();
                // This flow shows the success screen through the intent, while the password flow
                // dispatches the result.
                params.showLoginSuccess(activity, new LoginSuccessResult(username, loginStateResponse));
            }
        }).execute();
    }

    @Override
    protected AuthCallbackIntent createArgs(Intent launchData) {
        return new AuthCallbackIntent(launchData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view gets the same server message that showEmptyEmailError toasts, plus a style
        // built from the stored login config.
        LoginConfig serverConfig = new AccountStore(activity, params.getGameId()).getConfigStore().getLoginConfig();
        new UrsSmsLoginView(activity, PhoneUtils.getServerMessage(activity, params.getGameId(), R.string.netease_mpay__login_input_urs_template, 1), viewCallback, createLoginStyle(serverConfig)).show();
    }

}
