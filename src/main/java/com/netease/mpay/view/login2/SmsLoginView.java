/*
 * SMS-code login page. render() builds a VerificationCodeInput that reports an incomplete code
 * through onMessage and a complete one through onCodeSubmit. It also shows or hides the
 * password-login link, wires the assist link, and builds SendCodeCountdown for the sent-to line,
 * timer and resend button. The host drives the countdown: bindCountdown() gives it callbacks whose
 * start and reset map to the countdown's start() and reset(). clearCode() and bindCountdown() use
 * fields created in render(), so the page must have been shown once before they are used.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.VerificationCodeInput;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.SmsCountDownTimer;

public class SmsLoginView extends BaseLoginView<SmsLoginView.SmsLoginData, SmsLoginView.SmsLoginActions> {

    public static class SmsLoginData {
        String phone;
        boolean hidePassLogin;

        public SmsLoginData(String phone, boolean hidePassLogin) {
            this.phone = phone;
            this.hidePassLogin = hidePassLogin;
        }
    }

    /**
     * Shared with MobileVerifyView. The host calls these to start or clear the resend countdown on
     * whichever page registered them.
     */
    public interface CountdownCallbacks {
        void onCountdownStart();
        void onCountdownReset();
    }

    public interface SmsLoginActions extends LoginErrorListener {
        void onCodeSubmit(String code);
        void onPassLoginClick();
        void onAssistClick();
        void setCountdownCallbacks(CountdownCallbacks callbacks);
    }

    private VerificationCodeInput smsEditor;
    private SendCodeCountdown countdown;

    public SmsLoginView(Activity activity, SmsLoginData initData, SmsLoginActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_sms_login), initData, callbacks);
    }

    @Override
    void render() {
        smsEditor = new VerificationCodeInput(rootView.findViewById(R.id.netease_mpay__sms_editor)) {
            @Override
            public void onCodeIncomplete() {
                String message = PluginHelper.getString(activity, R.string.netease_mpay__login_input_captcha);
                callbacks.onMessage(message);
            }

            @Override
            public void onCodeComplete(String code) {
                callbacks.onCodeSubmit(code);
            }
        };
        smsEditor.setTip("sms");

        View passLogin = rootView.findViewById(R.id.netease_mpay__pass_login);
        View divider = rootView.findViewById(R.id.netease_mpay__selector_divider);

        // hidePassLogin also hides the divider, and no listener is attached to the hidden link.
        if(initData.hidePassLogin) {
            divider.setVisibility(View.GONE);
            passLogin.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            passLogin.setVisibility(View.VISIBLE);
            passLogin.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onPassLoginClick();
                }
            }.enableCustomListener());
        }


        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onAssistClick();
            }
        }.enableCustomListener());

        // Created last, after smsEditor exists, because the resend button resets the editor.
        countdown = new SendCodeCountdown(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    /**
     * Requires render() to have run, since smsEditor is null before then.
     */
    public void clearCode() {
        smsEditor.reset();
    }

    /**
     * Each call gives the host a new callback pair bound to this page's countdown. countdown is
     * null before render(), so the host must not call these callbacks before then.
     */
    public void bindCountdown() {
        callbacks.setCountdownCallbacks(new CountdownCallbacks() {
            @Override
            public void onCountdownStart() {
                countdown.start();
            }

            @Override
            public void onCountdownReset() {
                countdown.reset();
            }
        });
    }

    /**
     * Owns the sent-to line, the countdown display and the resend button. After start(), reset()
     * or the timer finishing, only one of the countdown layout and the resend button is visible.
     */
    private class SendCodeCountdown {
        TextView sentInfo;
        View countdownLayout;
        TextView countdownText;
        SmsCountDownTimer countdownTimer;
        TextView resendButton;

        SendCodeCountdown(Activity activity, View root) {
            sentInfo = root.findViewById(R.id.netease_mpay__sms_send_info);
            // Reads the outer page's activity and phone for the sent-to text; the activity
            // parameter is passed to the timer.
            sentInfo.setText(PluginHelper.getFormattedString(SmsLoginView.this.activity, R.string.netease_mpay__send_to,
                    PhoneUtils.formatDisplayPhone(SmsLoginView.this.initData.phone)));
            countdownLayout = root.findViewById(R.id.netease_mpay__countdown);
            countdownText = root.findViewById(R.id.netease_mpay__countdown_text);
            resendButton = root.findViewById(R.id.netease_mpay__send_again);
            // Resend clears any typed code and registers countdown callbacks again. Sending the
            // code and calling onCountdownStart is left to the host.
            resendButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (null != smsEditor) {
                        smsEditor.reset();
                    }
                    bindCountdown();
                }
            }.enableCustomListener());

            // The finish callback leaves the views in the same state as reset(): timer cancelled,
            // countdown hidden, and the resend button shown with its label.
            countdownTimer = new SmsCountDownTimer(activity, countdownText, 60 , 1,
                    new SmsCountDownTimer.FinishCallback() {
                @Override
                public void onFinished() {
                    countdownTimer.cancel();
                    countdownLayout.setVisibility(View.GONE);
                    resendButton.setText(R.string.netease_mpay__send_again);
                    resendButton.setVisibility(View.VISIBLE);
                }
            });

        }

        /**
         * Hides the resend button before starting the timer, so it cannot be tapped during the
         * countdown.
         */
        void start() {
            resendButton.setVisibility(View.GONE);
            countdownTimer.start();
            countdownLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Stops the timer and goes straight to the resend state, as if the countdown had finished.
         */
        void reset() {
            countdownTimer.cancel();
            countdownLayout.setVisibility(View.GONE);
            resendButton.setText(R.string.netease_mpay__send_again);
            resendButton.setVisibility(View.VISIBLE);
        }
    }

}
