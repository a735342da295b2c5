/*
 * Shows the SMS code entry page. render wires a code input that prompts through
 * callbacks.onMessage while the code is incomplete and hands a complete code to onCaptchaEntered.
 * It also sets up the optional mode-switch button and builds SmsSentInfo for the target phone and
 * the countdown/resend row. Sending is left to callbacks.sendCaptcha; requestCaptcha only supplies
 * countdown hooks that start or stop SmsSentInfo's timer. sentInfo is created in render, so render
 * must run before requestCaptcha, and in mode 26 render sends a code at once.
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

public class SmsLoginPage2 extends AbstractVerifyPage {

    private VerificationCodeInput captchaEditor;

    private SmsSentInfo sentInfo;

    public SmsLoginPage2(Activity activity, VerifyParams initData, VerifyCallback callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_sms_login), initData, callbacks);
    }

    @Override
    void render() {
        // The anonymous subclass routes the two input states to different callbacks: a status
        // message, or the finished code.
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
        // VvcLoginPage passes "vcode" here; this tag is the only difference in how the two pages
        // set up their input.
        captchaEditor.setTip("sms");

        View vvcLoginButton = rootView.findViewById(R.id.netease_mpay__vvc_login);
        // The switch button is shown, and given a listener, only when initData.showVvc is set.
        if (!initData.showVvc) {
            vvcLoginButton.setVisibility(View.GONE);
        } else {
            vvcLoginButton.setVisibility(View.VISIBLE);
            vvcLoginButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // The counterpart button in VvcLoginPage passes 1.
                    callbacks.onSwitchMode(2);
                }
            }.enableCustomListener());
        }

        // This must come before the call below, because the countdown hooks in requestCaptcha use
        // sentInfo.
        sentInfo = new SmsSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));

        // Only mode 26 sends a code as soon as the page renders. In other modes nothing is sent
        // until requestCaptcha is called or resend is tapped.
        if (initData.mode == 26) {
            requestCaptcha();
        }
    }

    @Override
    public void requestCaptcha() {
        // The callback owner does the sending and decides whether to start the countdown or reset
        // it back to the resend button.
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
        // Clears the entered code so a new one can be typed, for example after a rejected code.
        captchaEditor.reset();
    }

    /**
     * Holds the sent-info views. The countdown row and the resend button are shown alternately,
     * never both at once.
     */
    private class SmsSentInfo {
        TextView sendInfoText;
        View countdownRow;
        TextView countdownText;
        TextView resendButton;

        SmsCountDownTimer countdownTimer;

        SmsSentInfo(Activity activity, View rootView) {
            sendInfoText = rootView.findViewById(R.id.netease_mpay__sms_send_info);
            // The phone from initData is formatted for display before it goes into the send-to
            // text.
            sendInfoText.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__send_to, PhoneUtils.formatDisplayPhone(initData.phone)));

            countdownRow = rootView.findViewById(R.id.netease_mpay__countdown);
            countdownText = rootView.findViewById(R.id.netease_mpay__countdown_text);

            resendButton = rootView.findViewById(R.id.netease_mpay__send_again);
            resendButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // Resend goes through requestCaptcha, so it gets the same countdown hooks as
                    // the first send.
                    requestCaptcha();
                }
            }.enableCustomListener());

            // The timer writes its progress into countdownText. When it finishes, the page goes
            // back to the same state stopCountdown leaves.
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
            // Hiding resend before the timer starts means it cannot be tapped again while the
            // countdown runs.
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
