/*
 * Runs a phone-number login that uses a code sent to the user. onCreate reads the login config for
 * the game and builds an OtherMobileLoginPresenter wired to captchaListener. When the user picks a
 * delivery type, a StateQueryTask asks the server to send a code. When the user types the code, a
 * ThirdPartyLoginTask logs in with it. A failed send that carries server detail opens an SMS
 * dialog instead. That dialog starts the same login task without a code and passes along the
 * server's extra data.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AccountLoginIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.StateQueryTask;
import com.netease.mpay.task.ThirdPartyLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.OtherMobileLoginPresenter;
import com.netease.mpay.view.login2.SmsLoginView;

public class CaptchaPage extends BaseLoginActivity {
    public CaptchaPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Assigned in onCreate. The listener's onInput failure path and onPageSelected dereference it,
     * so they rely on onCreate having run first; the presenter that calls them is itself built
     * there.
     */
    private OtherMobileLoginPresenter captchaView;
    /**
     * Bridges presenter events to server tasks and page navigation. It is created with the
     * instance, before captchaView exists, so it must not touch captchaView until onCreate has set
     * it.
     */
    private OtherMobileLoginPresenter.Callback2 captchaListener = new OtherMobileLoginPresenter.Callback2() {

        @Override
        public void onSelected(final int type, final SmsLoginView.CountdownCallbacks captchaButtonCallbacks) {
            // Asks the server to deliver a code of the chosen type. On success the countdown on
            // the send button starts; on any failure it is not started, or it is reset.
            new StateQueryTask(
                    activity,
                    ((AccountLoginIntent) params).getGameId(),
                    ((AccountLoginIntent) params).getChannel(), ((AccountLoginIntent) params).preferAccount,
                    type,
                    new StateQueryTask.StateCallback() {

                        @Override
                        public void onSuccess() {
                            // Type 2 selects one success message and every other type selects the
                            // other.
                            toast(PluginHelper.getString(activity, 2 == type ?
                                    R.string.netease_mpay__vvc_send_success : R.string.netease_mpay__sms_send_success));
                            if (null != captchaButtonCallbacks) {
                                captchaButtonCallbacks.onCountdownStart();
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ((AccountLoginIntent) params).dispatchResult(activity, new CloseResult());
                            toast(message);
                        }

                        @Override
                        public void onFailureWithDetail(String message, final ServerError.ServerResultInfo result) {
                            // With server detail, the user is moved to an SMS dialog and not shown
                            // a toast. Without detail, only the message is shown.
                            if (null != result) {
                                SmsLoginPresenter.showSms(activity, result, new SmsLoginPresenter.SmsDialogCallback() {
                                    @Override
                                    public void onDialogShown(final Dialog dialog) {
                                        // Starts once the dialog is visible and passes null in
                                        // place of a typed code. The server's extraData is
                                        // attached with setExtraData before start.
                                        new ThirdPartyLoginTask(
                                                activity,
                                                ((AccountLoginIntent) params).getGameId(),
                                                ((AccountLoginIntent) params).getChannel(),
                                                ((AccountLoginIntent) params).toAuthParams(),
                                                ((AccountLoginIntent) params).preferAccount,
                                                null, new BaseLoginTask.LoginCallback() {
                                            @Override
                                            public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                                                // On failure the dialog stays open, so the user can
                                                // try again from it.
                                                toast(message);
                                            }

                                            @Override
                                            public void onSuccess(String token, LoginStateResponse loginInfo) {
                                                // The dialog is dismissed before the login result is
                                                // handed on, so it does not outlive a successful
                                                // login.
                                                dialog.dismiss();
                                                CaptchaPage.this.handleLoginResult(token, loginInfo);
                                            }
                                        }).setExtraData(result.extraData)
                                                .start();
                                    }
                                });
                            } else {
                                toast(message);
                            }
                            // Runs in both branches, so the send button becomes usable again after
                            // any detailed failure.
                            if (null != captchaButtonCallbacks) {
                                captchaButtonCallbacks.onCountdownReset();
                            }
                        }
                    })
                    .start();
        }

        @Override
        public void onInput(final int type, String captchaString) {
            // An empty string stops here with a prompt and sends nothing to the server.
            if (TextUtils.isEmpty(captchaString)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_captcha));
            } else {

                new ThirdPartyLoginTask(
                        activity,
                        ((AccountLoginIntent) params).getGameId(),
                        ((AccountLoginIntent) params).getChannel(),
                        ((AccountLoginIntent) params).toAuthParams(),
                        ((AccountLoginIntent) params).preferAccount,
                        captchaString, new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                        toast(message);
                        // Marks the input of this type as wrong so the user can correct it and
                        // resubmit.
                        captchaView.showError(type);
                    }

                    @Override
                    public void onSuccess(String token, LoginStateResponse loginInfo) {
                        CaptchaPage.this.handleLoginResult(token, loginInfo);
                    }
                })
                        .start();
            }
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onLoading() {
            // The presenter's loading event takes the page back, not forward.
            goBack();
        }

        @Override
        public void onDismiss() {
            closeActivity();
        }

        @Override
        public void onPageSelected(int type) {
            captchaView.selectPage(type);
        }

    };

    /**
     * Wraps the launching intent. createArgs returns this, and the casts of params throughout the
     * class expect this type.
     */
    protected AccountLoginIntent createParams(Intent intent) {
        return new AccountLoginIntent(intent);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The login config is loaded per game id and decides the style passed to the presenter.
        AccountStore cookieStore = new AccountStore(activity, ((AccountLoginIntent) params).getGameId());
        LoginConfig config = cookieStore.getConfigStore().getLoginConfig();
        captchaView = new OtherMobileLoginPresenter(activity, new OtherMobileLoginPresenter.Data(((AccountLoginIntent) params).preferAccount, ((AccountLoginIntent) params).registerInfo), captchaListener, createLoginStyle(config));
        captchaView.show();
    }
}
