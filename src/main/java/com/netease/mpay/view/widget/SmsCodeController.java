/*
 * Controls the SMS code field and its get-code button on the login panel, with clear-button
 * handling inherited from ClearableInputView. startCountdown runs the countdown timer, disables
 * the button and switches it to a different text color. When the timer finishes it calls
 * stopCountdown, which cancels the timer, re-enables the button, restores its selector color and
 * relabels it for sending again.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.SmsCountDownTimer;

/**
 * 验证码输入框
 */
public class SmsCodeController extends ClearableInputView {
    private SmsCountDownTimer countdownTimer;
    private TextView getSmsButton;
    private Resources resources;

    public SmsCodeController(Activity activity, View loginActionPanel, View.OnClickListener getCodeButtonClickListener, View.OnClickListener editorActionClickListener) {
        super((EditText) loginActionPanel.findViewById(R.id.netease_mpay__login_sms), loginActionPanel.findViewById(R.id.netease_mpay__delete), editorActionClickListener);
        resources = loginActionPanel.getResources();
        getSmsButton = loginActionPanel.findViewById(R.id.netease_mpay__login_get_sms);
        // The button is made clickable even when no click listener was supplied.
        getSmsButton.setClickable(true);
        if (null != getCodeButtonClickListener) {
            getSmsButton.setOnClickListener(getCodeButtonClickListener);
        }
        // The timer drives the button passed in, and its finish callback reuses stopCountdown, so
        // a natural finish and a manual stop leave the button in the same state.
        countdownTimer = new SmsCountDownTimer(activity, getSmsButton, 60, 1, new SmsCountDownTimer.FinishCallback() {
            @Override
            public void onFinished() {
                stopCountdown(activity);
            }
        });
    }

    public void startCountdown(Context context) {
        countdownTimer.start();
        getSmsButton.setClickable(false);
        PluginHelper.setTextColor(getSmsButton, R.color.netease_mpay__font_h14);
    }

    /**
     * cancel runs even when reached from the finish callback, after the timer has already ended.
     */
    public void stopCountdown(Context context) {
        countdownTimer.cancel();
        getSmsButton.setClickable(true);
        PluginHelper.setTextColor(getSmsButton, R.color.netease_mpay__selector_font_h5);
        getSmsButton.setText(resources.getString(R.string.netease_mpay__send_again));
    }
}
