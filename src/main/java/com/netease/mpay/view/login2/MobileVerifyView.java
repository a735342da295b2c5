/*
 * SMS verification page for a phone number. render() shows the number in the title when present
 * and builds an SmsCodeController; its send action and the verify button both lead to the host.
 * The skip option is shown or hidden from initData. Countdown callbacks are given to the host at
 * the end of render() and again on each click of the send control. When the host calls
 * onCountdownStart the controller starts its countdown; reset is ignored. Submitting passes the
 * controller's text unchecked to onCodeSubmit.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.SmsCodeController;
import com.netease.mpay.widget.SafeClickListener;

public class MobileVerifyView extends BaseLoginView<MobileVerifyView.MobileVerifyData,
        MobileVerifyView.MobileVerifyActions> {

    /**
     * When hideSkip is true, both the skip button and its divider are hidden.
     */
    public static class MobileVerifyData {
        String phone;
        boolean hideSkip;

        public MobileVerifyData(String phone, boolean hideSkip) {
            this.phone = phone;
            this.hideSkip = hideSkip;
        }
    }

    public interface MobileVerifyActions extends LoginErrorListener {
        void onAssistClick();
        void onCodeSubmit(String code);
        /**
         * Uses SmsLoginView's countdown interface, so the host can drive either page the same way.
         */
        void setCountdownCallbacks(SmsLoginView.CountdownCallbacks callbacks);
        void onSkipClick();
    }

    /**
     * Assigned in render(). The countdown callbacks refer to it, and setupCountdown() is only
     * called after the assignment.
     */
    private SmsCodeController verifyInput;

    public MobileVerifyView(Activity activity, MobileVerifyData initData, MobileVerifyActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_verify), initData, callbacks);
    }

    private void setupCountdown() {
        // Each call gives the host a new callback object; the host decides when the countdown
        // starts.
        callbacks.setCountdownCallbacks(new SmsLoginView.CountdownCallbacks() {
            @Override
            public void onCountdownStart() {
                verifyInput.startCountdown(activity);
            }

            @Override
            public void onCountdownReset() {
                // no op
            }
        });
    }

    @Override
    void render() {
        TextView title = rootView.findViewById(R.id.netease_mpay__title);
        String phoneNumber = initData.phone;
        if(TextUtils.isEmpty(phoneNumber)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__verify_sms_title,
                    PhoneUtils.formatDisplayPhone(initData.phone)));
            title.setVisibility(View.VISIBLE);
        }

        SafeClickListener clickListener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onCodeSubmit(verifyInput.getText());
            }
        }.enableCustomListener();

        // The first listener registers countdown callbacks again when a code is requested. The
        // second, shared with the verify button, submits the code.
        verifyInput = new SmsCodeController(activity, rootView.findViewById(R.id.netease_mpay__sms_editor),
            new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    setupCountdown();
                }
            }.enableCustomListener(), clickListener);
        verifyInput.setHint(PluginHelper.getString(activity, R.string.netease_mpay__urs_login_sms_hint));

        View verifyButton = rootView.findViewById(R.id.netease_mpay__verify);
        verifyButton.setOnClickListener(clickListener);

        View assistButton = rootView.findViewById(R.id.netease_mpay__assist);
        View skipDivider = rootView.findViewById(R.id.netease_mpay__divider);
        View skipButton = rootView.findViewById(R.id.netease_mpay__skip);
        assistButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.onAssistClick();
            }
        });

        // With hideSkip set, no click listener is attached to the skip button.
        if(initData.hideSkip) {
            skipDivider.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        } else {
            skipDivider.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onSkipClick();
                }
            }.enableCustomListener());
        }

        // Registers callbacks once the controller exists, so a countdown the host starts right
        // away has a target.
        setupCountdown();
    }

}
