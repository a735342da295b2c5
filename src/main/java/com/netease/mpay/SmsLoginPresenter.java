/*
 * Verifies a known account by SMS code and provides static helpers that other presenters use to
 * show the server's upload-SMS prompts. onCreate builds a MobileVerifyPresenter for the intent's
 * phone and hideSkip flag; its callback requests codes with SecureActionTask and submits a code or
 * ticket with TokenLoginTask2 for params.token. A successful response is passed to LoginManager
 * together with a callback that routes activity results back into this presenter, and failures go
 * to handleLoginError with the same token. The hideSkip flag decides where skip and back lead: a
 * ReloadIntent result when set, otherwise the token's account is reported as selected.
 */
package com.netease.mpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.SmsLoginIntent;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SecureActionTask;
import com.netease.mpay.task.TokenLoginTask2;
import com.netease.mpay.view.login.MobileVerifyPresenter;
import com.netease.mpay.view.login2.SmsLoginView;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ConfirmDialog;
import com.netease.mpay.widget.SmsSender;

/**
 * The generic argument makes the launch arguments an SmsLoginIntent, which supplies phone, token
 * and hideSkip.
 */
public class SmsLoginPresenter extends BaseLoginActivity<SmsLoginIntent> {
    private MobileVerifyPresenter smsView;

    public SmsLoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Used when the server requires the upload SMS: the message is info.url when that is
     * non-empty, otherwise the template filled with info.content and then info.title.
     */
    private static void showSmsDialog(final Activity activity, final ServerError.ServerResultInfo info) {
        final Resources resources = activity.getResources();

        String message = info.url;

        if (TextUtils.isEmpty(info.url)) {
            message = String.format(
                    resources.getString(R.string.netease_mpay__login_upload_sms_template),
                    info.content,
                    info.title);
        }

        Alerters alerters = new Alerters(activity);
        alerters.setEventKeys("sms_up_alert", "send", "cancel");
        alerters.createDialog(
                message,
                resources.getString(R.string.netease_mpay__login_send_captcha),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The send button only opens the SMS sender; unlike the quick-edit dialog,
                        // nothing here starts a login afterwards.
                        SmsSender.send(activity, info.content, info.title);
                    }
                },
                resources.getString(R.string.netease_mpay__cancel),
                null,
                true);
    }

    /**
     * Called with the quick-edit dialog when the user confirms the SMS was sent, so the caller can
     * log in and later dismiss that dialog.
     */
    public interface SmsDialogCallback {
        void onDialogShown(Dialog dialog);
    }

    /**
     * info must be non-null since it is read directly; callback is used only on the quick-edit
     * branch, so for a required SMS no login follows from this call.
     */
    public static void showSms(final Activity activity, final ServerError.ServerResultInfo info, final SmsDialogCallback callback) {
        if (info.required) {
            showSmsDialog(activity, info);
        } else {
            showQuickEdit(activity, info, callback);
        }
    }

    /**
     * The dialog is built on the proxy activity from PluginHelper, while strings come from the
     * given activity's resources; its message is info.url with no template fallback.
     */
    private static void showQuickEdit(final Activity activity, final ServerError.ServerResultInfo info, final SmsDialogCallback callback) {
        final Resources resources = activity.getResources();
        Activity act = PluginHelper.getProxyActivity(activity);
        final ConfirmDialog dialog = new ConfirmDialog(act);
        dialog.setActions("new_sms_up_alert", "sent", "go_send", "close");
        dialog.showWithButtons(
                info.url,
                resources.getString(R.string.netease_mpay__login_has_send),
                resources.getString(R.string.netease_mpay__login_quick_edit),
                new ConfirmDialog.MessageListener() {
                    @Override
                    public void onPositive() {
                        // The dialog is passed on rather than closed, so the login callbacks can
                        // keep it open after a recoverable error.
                        callback.onDialogShown(dialog);
                    }

                    @Override
                    public void onNegative() {
                        // The negative button opens the SMS sender with the server's content and
                        // title.
                        SmsSender.send(activity, info.content, info.title);
                    }

                    @Override
                    public void onClose() {

                    }
                });
    }


    @Override
    protected SmsLoginIntent createArgs(Intent intent) {
        return new SmsLoginIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view shows params.phone and uses hideSkip to decide whether the skip option is
        // offered.
        smsView = new MobileVerifyPresenter(
                activity,
                new MobileVerifyPresenter.Data(params.phone, params.hideSkip),
                new MobileVerifyPresenter.Callback2() {

                    @Override
                    public void onCodeSubmit(final String code) {
                        // A null or empty code stops here with a prompt, so no request is sent.
                        if (TextUtils.isEmpty(code)) {
                            toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_captcha));
                            return;
                        }

                        loginWithCaptcha(code, null, null);
                    }

                    @Override
                    public void onAssistClick() {
                        switchLoginMode(2);
                    }

                    @Override
                    public void setCountdownCallbacks(final SmsLoginView.CountdownCallbacks callbacks) {
                        new SecureActionTask(
                                activity,
                                params.getGameId(),
                                params.getChannel(),
                                new SecureActionTask.TokenTarget(params.token) {
                                    // A token problem is reported as ERR_LOGOUT through the shared
                                    // error handler, with the same token as a login failure.
                                    public void onToken(String errorMsg) {
                                        handleLoginError(ResultCallback2.ErrorCode.ERR_LOGOUT, errorMsg, params.token);
                                    }
                                },
                                true,
                                new SecureActionTask.ActionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        toast(PluginHelper.getString(activity, R.string.netease_mpay__sms_send_success));
                                        callbacks.onCountdownStart();
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, ServerError.ServerResultInfo info) {
                                        // Non-null info switches to the upload-SMS dialogs; only
                                        // the quick-edit dialog leads to a ticket login with
                                        // info.content.
                                        if (info != null) {
                                            showSms(activity, info, new SmsDialogCallback() {
                                                @Override
                                                public void onDialogShown(Dialog dialog) {
                                                    loginWithCaptcha(null, info.content, dialog);
                                                }
                                            });
                                        } else {
                                            toast(errorMsg);
                                        }
                                        callbacks.onCountdownReset();
                                    }
                                }
                        ).execute();
                    }

                    @Override
                    public void onSkipClick() {
                        // Same branch as goBack, so skipping and going back end the screen in the
                        // same way.
                        if (params.hideSkip) {
                            params.dispatchResult(activity, new ReloadIntent());
                        } else {
                            params.onAccountSelected(activity, params.token);
                        }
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
                    public void onMessage(String message) {
                        toast(message);
                    }

                    // Exactly one of code and ticket is non-null at each call here; dialog is the
                    // quick-edit dialog, or null for a typed code.
                    private void loginWithCaptcha(final String code, final String ticket, final Dialog dialog) {
                        new TokenLoginTask2(
                                activity,
                                params.getGameId(),
                                params.getChannel(),
                                params.toAuthParams(),
                                params.token,
                                code,
                                ticket,
                                params.hideSkip,
                                new BaseLoginTask.LoginCallback() {
                                    @Override
                                    public void onSuccess(final String result, final LoginStateResponse response) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The response is handled with the arguments stripped of
                                        // their callback; results of any activity launched there
                                        // come back through the handler below into this
                                        // presenter's onActivityResult.
                                        LoginManager.getInstance().handleLoginResponse(
                                                activity,
                                                params.withoutCallback(),
                                                result,
                                                response,
                                                null,
                                                Integer.valueOf(3),
                                                new LoginManager.ActivityResultCallback() {
                                                    @Override
                                                    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler delegate) {
                                                        SmsLoginPresenter.this.onActivityResult(requestCode, resultCode, data, delegate);
                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onFailure(ResultCallback2.ErrorCode errorCode, String errorMsg) {
                                        // A recoverable error leaves the dialog up for another
                                        // try; others dismiss it before the shared error handling.
                                        if (dialog != null && !errorCode.isRecoverable()) {
                                            dialog.dismiss();
                                        }
                                        handleLoginError(errorCode, errorMsg, params.token);
                                    }
                                }
                        ).execute();
                    }
                }
        );

        smsView.show();
    }

    @Override
    public void goBack() {
        if (params.hideSkip) {
            params.dispatchResult(activity, new ReloadIntent());
        } else {
            params.onAccountSelected(activity, params.token);
        }
    }
}
