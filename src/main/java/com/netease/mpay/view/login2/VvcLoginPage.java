/*
 * Shows a verification-code entry page that works like SmsLoginPage2, built on the vvc root view.
 * render wires the code input, shows the switch-to-SMS button only when initData.showSms is set,
 * and builds VvcSentInfo for the phone text and countdown/resend row. Unlike the SMS page, render
 * never sends a code itself, so the first requestCaptcha must come from the caller or from the
 * resend button. requestCaptcha hands sending to callbacks.sendCaptcha and passes hooks that start
 * or stop the countdown, so render must run first to create sentInfo.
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

public class VvcLoginPage extends AbstractVerifyPage {

    private VerificationCodeInput captchaEditor;

    private VvcSentInfo sentInfo;

    public VvcLoginPage(Activity activity, VerifyParams initData, VerifyCallback callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_vvc_login), initData, callbacks);
    }

    @Override
    void render() {
        // An incomplete code produces a prompt through onMessage; a complete one goes straight to
        // onCaptchaEntered.
        captchaEditor = new VerificationCodeInput(rootView.findViewById(R.id.netease_mpay__sms_editor)) {
            @Override
            public void onCodeIncomplete() {
                callbacks.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__login_input_captcha));
            }

            @Override
            public void onCodeComplete(String code) {
                callbacks.onCaptchaEntered(code);
            }
        };
        captchaEditor.setTip("vcode");

        View smsLoginButton = rootView.findViewById(R.id.netease_mpay__sms_login);
        // The button gets a click listener only when it is shown.
        if (!initData.showSms) {
            smsLoginButton.setVisibility(View.GONE);
        } else {
            smsLoginButton.setVisibility(View.VISIBLE);
            smsLoginButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // The SMS page's matching button passes 2.
                    callbacks.onSwitchMode(1);
                }
            }.enableCustomListener());
        }

        // Created last in render and used by requestCaptcha, which therefore must not run before
        // render.
        sentInfo = new VvcSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    @Override
    public void requestCaptcha() {
        // The callback owner sends the code and picks the hook. A reset puts the resend button
        // back without waiting for the timer.
        callbacks.sendCaptcha(new SmsLoginView.CountdownCallbacks() {
            @Override
            public void onCountdownStart() {
                sentInfo.startCountdown();
            }

            @Override
            public void onCountdownReset() {
                sentInfo.stopCountdown();
            }
        });
    }

    @Override
    public void resetCaptchaInput() {
        // Clears whatever has been typed in the code input.
        captchaEditor.reset();
    }

    /**
     * Keeps the countdown row and the resend button mutually exclusive on screen.
     */
    private class VvcSentInfo {
        TextView sendInfoText;
        View countdownRow;
        TextView countdownText;
        TextView resendButton;

        SmsCountDownTimer countdownTimer;

        VvcSentInfo(Activity activity, View rootView) {
            sendInfoText = rootView.findViewById(R.id.netease_mpay__sms_send_info);
            // The send-to text shows the phone from initData in display form.
            sendInfoText.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__send_to, PhoneUtils.formatDisplayPhone(initData.phone)));

            countdownRow = rootView.findViewById(R.id.netease_mpay__countdown);
            countdownText = rootView.findViewById(R.id.netease_mpay__countdown_text);

            resendButton = rootView.findViewById(R.id.netease_mpay__send_again);
            resendButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // Resend goes back through requestCaptcha, so the countdown hooks are the same
                    // as for the first request.
                    requestCaptcha();
                }
            }.enableCustomListener());

            // When the timer finishes, the row goes back to the same state stopCountdown leaves.
            countdownTimer = new SmsCountDownTimer(activity, countdownText, 60, 1, new SmsCountDownTimer.FinishCallback() {
                @Override
                public void onFinished() {
                    countdownTimer.cancel();
                    countdownRow.setVisibility(View.GONE);
                    resendButton.setText(R.string.netease_mpay__send_again);
                    resendButton.setVisibility(View.VISIBLE);
                }
            });
        }

        void startCountdown() {
            // Resend is hidden before the timer starts, so it cannot trigger a second request
            // during the countdown.
            resendButton.setVisibility(View.GONE);
            countdownTimer.start();
            countdownRow.setVisibility(View.VISIBLE);
        }

        void stopCountdown() {
            countdownTimer.cancel();
            countdownRow.setVisibility(View.GONE);
            resendButton.setText(R.string.netease_mpay__send_again);
            resendButton.setVisibility(View.VISIBLE);
        }
    }
}
