/*
 * Runs a mobile login screen where the user signs in to the preferred account either with a
 * password or with an SMS code, and turns the screen's events into server login tasks. onCreate
 * reads the game's login config, builds the MobileLoginPresenter view from the intent's SMS flags
 * and preferred account, and shows it; after that, user actions reach this class through
 * viewListener. A password runs an AuthTokenLoginTask, a typed code or an SMS ticket runs an
 * AccountChoiceLogin, and a send-code request runs a SecureActionTask whose failure info can open
 * an upload-SMS dialog that feeds back into the same captcha login. The loginView field, set in
 * onCreate, is what the callbacks use to switch panels or close.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TicketIntent;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.AccountChoiceLogin;
import com.netease.mpay.task.AuthTokenLoginTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SecureActionTask;
import com.netease.mpay.view.login.MobileLoginPresenter;
import com.netease.mpay.view.login2.SmsLoginView;

/**
 * The generic argument makes the launch arguments an SmsPreferIntent, so params carries the game
 * id, channel, preferred account and SMS preference flags used below.
 */
public class PasswordLoginPresenter extends BaseLoginActivity<SmsPreferIntent> {
    /**
     * Assigned only in onCreate; callbacks that touch it rely on the view being created and shown
     * first.
     */
    MobileLoginPresenter loginView;

    public PasswordLoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SmsPreferIntent createArgs(Intent intent) {
        return new SmsPreferIntent(intent);
    }

    /**
     * One listener serves every view event: input events are checked and start a server task,
     * navigation events switch panels or defer to the inherited activity handling.
     */
    private MobileLoginPresenter.Callback2 viewListener = new MobileLoginPresenter.Callback2() {
        @Override
        public void onPhoneInput(final String captcha) {
            // A null or empty code stops here with a prompt, so no request is sent.
            if (TextUtils.isEmpty(captcha)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_captcha));
                return;
            }

            // A typed code carries no ticket and no dialog, so the dismiss steps in
            // loginWithCaptcha are skipped.
            loginWithCaptcha(captcha, null, null);
        }

        @Override
        public void onDismiss() {
            closeActivity();
        }

        @Override
        public void onLoading() {
            goBack();
        }

        @Override
        public void onBack() {
            loginView.showPwdLogin();
        }

        @Override
        public void onForgotPwd() {
            // Forgot password is answered by moving to the SMS login panel.
            loginView.showSmsLogin();
        }

        @Override
        public void onSwitchMode() {
            switchLoginMode(2);
        }

        @Override
        public void onPwdInput(String pwd) {
            // A null or empty password stops here with a prompt and no request.
            if (TextUtils.isEmpty(pwd)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_password));
                return;
            }

            // Password login targets params.preferAccount; on success the response goes through
            // the same handleLoginResult as the captcha path.
            new AuthTokenLoginTask(
                    activity,
                    params.getGameId(),
                    params.getChannel(),
                    params.toAuthParams(),
                    params.preferAccount,
                    pwd,
                    new BaseLoginTask.LoginCallback() {
                        @Override
                        public void onSuccess(String rawResult, LoginStateResponse response) {
                            handleLoginResult(rawResult, response);
                        }

                        @Override
                        public void onFailure(ResultCallback2.ErrorCode errorCode, String errorMsg) {
                            // When the server demands SMS login, the SMS panel is shown first; the
                            // error text is toasted on every failure either way.
                            if (ResultCallback2.ErrorCode.ERR_FORCE_SMS_LOGIN == errorCode) {
                                loginView.showSmsLogin();
                            }
                            toast(errorMsg);
                        }
                    }
            ).execute();
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onLogin(final SmsLoginView.CountdownCallbacks callbacks) {
            // Requests an SMS code for the preferred account; the countdown is started or reset
            // through the callbacks the view passed in.
            new SecureActionTask(
                    activity,
                    params.getGameId(),
                    params.getChannel(),
                    new SecureActionTask.RetryTarget(params.preferAccount) {
                        // The server's retry answer (1330) to the SMS request ends this flow with a CloseResult
                        // rather than retrying.
                        public void onRetry(String errorMsg) {
                            params.dispatchResult(activity, new CloseResult());
                            toast(errorMsg);
                        }
                    },
                    true,
                    new SecureActionTask.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            toast(PluginHelper.getString(activity, R.string.netease_mpay__sms_send_success));
                            // The countdown starts only after the server confirms the send.
                            callbacks.onCountdownStart();
                        }

                        @Override
                        public void onFailure(String errorMsg, ServerError.ServerResultInfo info) {
                            // Non-null info means the server wants an upload SMS instead; showSms
                            // picks the dialog, and only the quick-edit dialog calls back, logging
                            // in with info.content as the ticket.
                            if (info != null) {
                                SmsLoginPresenter.showSms(activity, info, new SmsLoginPresenter.SmsDialogCallback() {
                                    @Override
                                    public void onDialogShown(Dialog dialog) {
                                        loginWithCaptcha(null, info.content, dialog);
                                    }
                                });
                            }
                            else {
                                toast(errorMsg);
                            }
                            // Runs on every failure, whether a dialog or a toast was shown, so the
                            // user can request a code again.
                            callbacks.onCountdownReset();
                        }
                    }
            ).execute();
        }

        // Exactly one of captcha and ticket is non-null at each call here; dialog is the
        // quick-edit dialog to dismiss once login ends, or null for a typed code.
        private void loginWithCaptcha(final String captcha, final String ticket, final Dialog dialog) {
            new AccountChoiceLogin(
                    activity,
                    params.getGameId(),
                    params.getChannel(),
                    params.toAuthParams(),
                    params.preferAccount,
                    captcha,
                    ticket,
                    new AccountChoiceLogin.LoginResultCallback() {
                        @Override
                        public void onSuccess(String rawResult, LoginStateResponse loginResult) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            handleLoginResult(rawResult, loginResult);
                        }

                        @Override
                        public void onAccounts(AccountList accounts) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                            // Several accounts matched: the choice screen gets the ticket, guide
                            // text and items, and this view is closed.
                            ActivityLauncher.launch(
                                    activity,
                                    ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                                    new TicketIntent(
                                            params,
                                            accounts.ticket,
                                            accounts.guideText,
                                            accounts.items
                                    ),
                                    null,
                                    Integer.valueOf(1)
                            );
                            loginView.onClose();
                        }

                        @Override
                        public void onError(ResultCallback2.ErrorCode errorCode, String errorMsg) {
                            // A recoverable error keeps the dialog open so the user can confirm
                            // again; any other error dismisses it and closes the view.
                            if (null != dialog && !errorCode.isRecoverable()) {
                                dialog.dismiss();
                            }
                            toast(errorMsg);
                            // The view is closed only after an error that cannot be recovered.
                            if (!errorCode.isRecoverable()) {
                                loginView.onClose();
                            }
                        }
                    }
            ).execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Login config is looked up per game id and turned into the view's style.
        AccountStore accountStore = new AccountStore(activity, params.getGameId());
        LoginConfig loginConfig = accountStore.getConfigStore().getLoginConfig();
        AgeTipsWidget.Style loginStyle = createLoginStyle(loginConfig);
        loginView = new MobileLoginPresenter(
                activity,
                new MobileLoginPresenter.Data(
                        params.smsInfo.preferSms,
                        params.smsInfo.forceSms,
                        params.preferAccount
                ),
                viewListener,
                loginStyle
        );

        // Shown only after loginView is assigned, so callbacks raised by the view find the field
        // set.
        loginView.show();
    }
}
