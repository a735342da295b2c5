/*
 * A 60-second countdown that writes the remaining seconds plus an "s" suffix into a TextView on
 * each tick, then clears the text and notifies a listener when it ends. Each callback first checks
 * that the activity is still alive. If it is not, the timer drops its references to the activity,
 * view and listener, and on a tick it also cancels itself.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 倒计时60s
 */
public final class CodeCountDownTimer extends CountDownTimer {
    private Activity activity;
    private final String suffix;
    private TextView textView;
    private OnFinishListener finishListener;


    public interface OnFinishListener {
        void onFinished();
    }

    public CodeCountDownTimer(Activity pActivity, TextView pTextView, OnFinishListener pFinishListener) {
        this(pActivity, pTextView, "s", pFinishListener);
    }

    private CodeCountDownTimer(Activity pActivity, TextView pTextView, String pSuffix, OnFinishListener pFinishListener) {
        // Runs 60 000 ms in total, with a tick requested every 990 ms.
        super(60 * 1000, 990);
        this.activity = pActivity;
        this.textView = pTextView;
        this.suffix = pSuffix;
        this.finishListener = pFinishListener;
    }

    private boolean isActivityAlive() {
        return this.activity != null && !this.activity.isFinishing();
    }

    private void release() {
        this.activity = null;
        this.textView = null;
        this.finishListener = null;
    }

    @Override
    public final void onFinish() {
        if (isActivityAlive()) {
            this.textView.setText("");

            if (this.finishListener != null) {
                this.finishListener.onFinished();
            }

        } else {
            // With the activity gone the listener is not called; the references are dropped
            // instead.
            release();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (isActivityAlive()) {
            if (TextUtils.isEmpty(this.suffix)) {
                // Adds 15 ms before dividing, so 59 985 ms left shows 60 and 985 ms left shows 1,
                // while 984 ms shows 0.
                this.textView.setText((15 + millisUntilFinished) / 1000 + "");
            } else {
                textView.setText(String.format((15 + millisUntilFinished) / 1000 + "%s", this.suffix));
            }

        } else {
            // Cancelling stops later ticks, so no callback touches the view after release clears
            // it.
            cancel();
            release();
        }
    }

}
