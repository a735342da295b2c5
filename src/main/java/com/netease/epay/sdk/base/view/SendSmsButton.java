package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Sends the SMS code through its listener and then waits a cold time (60 s) before it can send
 * again.
 */
public class SendSmsButton extends Button {
    public static final long COLD_MILLIS = 60000;

    public interface ISendSmsListener {
        void sendSms();
    }

    /** A code has been asked for (by the user or by the page), so one may be entered. */
    public boolean isClick;
    private ISendSmsListener listener;
    private CountDownTimer timer;

    public SendSmsButton(Context context) {
        this(context, null);
    }

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
        setOnClickListener(v -> {
            isClick = true;
            sendSms(true);
        });
    }

    public void setListener(ISendSmsListener listener) {
        this.listener = listener;
    }

    /** Sends (when asked) and starts the cold time. */
    public void sendSms(boolean send) {
        if (isTicking()) {
            return;
        }
        if (send && listener != null) {
            isClick = true;
            listener.sendSms();
        }
        setEnabled(false);
        timer = new CountDownTimer(COLD_MILLIS, 1000) {
            @Override
            public void onTick(long left) {
                setText((left / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                resetColdTime();
            }
        }.start();
    }

    public boolean isTicking() {
        return timer != null;
    }

    public void resetColdTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText("重新获取");
    }

    /** The code sent is still valid: keep the cold time; else it may be sent again now. */
    public void resetColdTime(Boolean codeStillValid) {
        if (codeStillValid == null || !codeStillValid) {
            resetColdTime();
        }
    }
}
