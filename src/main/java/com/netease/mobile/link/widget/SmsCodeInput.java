/*
 * SMS code field built on ClearableInputHelper, with a send button whose state follows a
 * CodeCountDownTimer. startCountdown starts the timer, disables the button and recolours it. When
 * the timer finishes, its listener cancels the timer, re-enables the button, restores the colour
 * and sets the resend label.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.skin.SkinManager;

/**
 * SMS Input widget
 */
public final class SmsCodeInput extends ClearableInputHelper {

    final Resources resources;
    final TextView sendButton;
    final CodeCountDownTimer countdown;
    /**
     * listener handles the send button; cb goes to the base helper. With a null listener the
     * button has no click handler, although it is still marked clickable.
     */
    public SmsCodeInput(final Activity activity, View root, View.OnClickListener listener, View.OnClickListener cb) {
        super((EditText)root.findViewById(R.id.mobile_link__sms), root.findViewById(R.id.mobile_link__delete), cb);
        this.resources = root.getResources();
        this.sendButton = root.findViewById(R.id.mobile_link__get_sms);
        this.sendButton.setClickable(true);
        if(listener != null) {
            this.sendButton.setOnClickListener(listener);
        }
        this.countdown = new CodeCountDownTimer(activity, this.sendButton, new CodeCountDownTimer.OnFinishListener() {
            @Override
            public void onFinished() {
                SmsCodeInput.this.countdown.cancel();
                SmsCodeInput.this.sendButton.setClickable(true);
                SkinManager.init(activity).applyTextColor(SmsCodeInput.this.sendButton, R.color.mobile_link__font_h9);
                SmsCodeInput.this.sendButton.setText(SmsCodeInput.this.resources.getString(R.string.mobile_link__send_again));
            }
        });
    }

    /**
     * Must be followed by the timer's finish callback to make the button usable again, because
     * nothing else here re-enables it.
     */
    public void startCountdown(Context context) {
        this.countdown.start();
        this.sendButton.setClickable(false);
        SkinManager.init(context).applyTextColor(this.sendButton, R.color.mobile_link__font_h1);
    }
}
