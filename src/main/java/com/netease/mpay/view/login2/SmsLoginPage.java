/*
 * Email and SMS code login. The optional initData string is used as the email field's hint. The
 * send action checks the email, asks the view to look up the mobile bound to it, caches the
 * returned request id and mobile, then asks the view to send the SMS. The login button and the SMS
 * controller share one login listener, which checks the email, the code and the cached mobile
 * before calling login. Clearing through the email field also clears the code.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.view.widget.EmailField;
import com.netease.mpay.view.widget.SmsCodeController;
import com.netease.mpay.widget.SafeClickListener;

public class SmsLoginPage extends BaseLoginView<String, SmsLoginPage.SmsLoginView> {

    private EmailField emailInput;
    private SmsCodeController smsInput;
    private TextView smsMessageView;
    private Button loginButton;
    /**
     * Set together with boundMobile in onSmsSent. The resend shortcut applies only while this
     * value equals the email currently typed.
     */
    private String smsRequestId;
    private EmailRelatedMobile boundMobile;

    public interface SmsFetchCallback{
        void onSmsSent(EmailRelatedMobile mobile, String smsRequestId);
    }

    public interface SmsSentCallback{
        void onRetry();
    }

    public interface LoginCallback{
        void onComplete();
    }

    public interface SmsLoginView extends LoginErrorListener {
        void showEmptyEmailError();

        void showInvalidEmail();

        void requestSmsCode(String email, SmsFetchCallback callback);

        void sendSms(EmailRelatedMobile mobile, String smsRequestId, SmsSentCallback callback);

        void login(String email, String mobileId, String captcha, LoginCallback callback);
    }

    public SmsLoginPage(Activity activity, String initData, SmsLoginView view) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs_sms), initData, view);
    }

    @Override
    public void render() {
        // smsInput is created later in render, so the null check covers the email field's listener
        // firing before the SMS controller exists.
        emailInput = new EmailField(rootView.findViewById(R.id.netease_mpay__urs_email_box), new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (smsInput != null) {
                    smsInput.clear();
                }
            }
        }, new CommonConfigStore(activity).getCommonConfig().escapeDictionary);
        // When initData is null, the email field keeps its layout hint.
        if (initData != null) {
            emailInput.setHint(initData);
        }
        // The same listener instance is passed to the SMS controller and set on the login button,
        // so both start the same login checks.
        SafeClickListener clickListener = new LoginClickListener().enableCustomListener();
        smsInput = new SmsCodeController(activity, rootView.findViewById(R.id.netease_mpay__sms_box), new SendSmsClickListener().enableCustomListener(), clickListener);
        smsMessageView = rootView.findViewById(R.id.netease_mpay__sms_msg);
        loginButton = rootView.findViewById(R.id.netease_mpay__login);
        loginButton.setOnClickListener(clickListener);
    }


    private class SendSmsClickListener extends SafeClickListener {

        @Override
        protected void onSafeClick(View v) {
            final String email = emailInput.getText();
            if (TextUtils.isEmpty(email)) {
                callbacks.showEmptyEmailError();
                return;
            }
            if (!PhoneUtils.isValidEmail(email)) {
                callbacks.showInvalidEmail();
                return;
            }
            // Same email with an already fetched mobile: send the sms again without a new lookup
            if (email.equals(smsRequestId) && boundMobile != null) {
                smsMessageView.setText(String.format(PluginHelper.getString(activity, R.string.netease_mpay__urs_login_sms_msg_has_sent), PhoneUtils.formatDisplayPhone(boundMobile.mobile)));
                callbacks.sendSms(boundMobile, smsRequestId, new SmsSentCallback() {
                    @Override
                    public void onRetry() {
                        smsInput.startCountdown(activity);
                    }
                });
                return;
            }
            smsMessageView.setText(PluginHelper.getString(activity, R.string.netease_mpay__urs_login_sms_msg_default));
            callbacks.requestSmsCode(email, new SmsFetchCallback() {
                @Override
                public void onSmsSent(EmailRelatedMobile mobile, String smsRequestId) {
                    // Both fields are cached before sendSms so the next send tap can take the
                    // shortcut. boundMobile here is the same object as mobile.
                    SmsLoginPage.this.smsRequestId = smsRequestId;
                    SmsLoginPage.this.boundMobile = mobile;
                    smsMessageView.setText(String.format(PluginHelper.getString(activity, R.string.netease_mpay__urs_login_sms_msg_has_sent), PhoneUtils.formatDisplayPhone(mobile.mobile)));
                    callbacks.sendSms(boundMobile, smsRequestId, new SmsSentCallback() {
                        @Override
                        public void onRetry() {
                            // The countdown is restarted only when the sender calls onRetry.
                            smsInput.startCountdown(activity);
                        }
                    });
                }
            });
        }
    }

    private class LoginClickListener extends SafeClickListener {

        @Override
        protected void onSafeClick(View v) {
            final String email = emailInput.getText();
            if (TextUtils.isEmpty(email)) {
                callbacks.showEmptyEmailError();
                return;
            }
            final String captcha = smsInput.getText();
            // An empty code shows a prompt and clears the code field.
            if (TextUtils.isEmpty(captcha)) {
                callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__login_input_captcha));
                smsInput.clear();
                return;
            }
            // No mobile has been fetched yet, so the user is asked to fetch again and the
            // countdown is stopped.
            if (boundMobile == null) {
                callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__urs_login_sms_refetch));
                smsInput.stopCountdown(activity);
                smsInput.clear();
                return;
            }
            // A fetched mobile without a mobile id means the email has no bound phone, so login is
            // not attempted.
            if (TextUtils.isEmpty(boundMobile.mobileId)) {
                callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__urs_login_no_bind_phone));
                return;
            }
            // The countdown is stopped and the code cleared only when the view calls onComplete.
            callbacks.login(email, boundMobile.mobileId, captcha, new LoginCallback() {
                @Override
                public void onComplete() {
                    smsInput.stopCountdown(activity);
                    smsInput.clear();
                }
            });
        }
    }
}
