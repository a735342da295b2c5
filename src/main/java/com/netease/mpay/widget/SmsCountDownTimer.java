/*
 * Countdown that writes the remaining seconds, with an s suffix, into a TextView on each tick,
 * then clears the text and runs a callback at the end. Each tick and the finish check that the
 * activity is still alive. If it is not, a tick cancels the timer, and both the tick and the
 * finish drop the references to the activity, view and callback.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

public class SmsCountDownTimer extends CountDownTimer {

    public interface FinishCallback {
        void onFinished();
    }

    private Activity activity;
    private TextView textView;
    private String suffix;
    private FinishCallback callback;

    public SmsCountDownTimer(Activity activity, TextView textView, int second, int countDownInterval, FinishCallback callback) {
        this(activity, textView, "s", second, countDownInterval, callback);
    }

    private SmsCountDownTimer(Activity activity, TextView textView, String suffix, int second, int countDownInterval, FinishCallback callback) {
        // Seconds are turned into milliseconds, and the interval is shortened by 10 ms; e.g. 60
        // and 1 give a 60000 ms countdown that ticks every 990 ms.
        super(second * 1000, countDownInterval * 1000 - 10);
        this.activity = activity;
        this.textView = textView;
        this.suffix = suffix;
        this.callback = callback;
    }

    private boolean isActive() {
        return activity != null && !activity.isFinishing();
    }

    private void clearRefs() {
        activity = null;
        textView = null;
        callback = null;
    }

    @Override
    public void onFinish() {
        if (isActive()) {
            textView.setText("");
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            // When the activity is gone at finish, the callback is not run; only the references
            // are released.
            clearRefs();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (isActive()) {
            // Adding 15 ms before integer division keeps a tick that arrives just under a whole
            // second on that second; e.g. 59990 ms shows 60s, not 59s.
            String time = TextUtils.isEmpty(suffix) ? ((millisUntilFinished+15) / 1000) + "" : String.format(((millisUntilFinished+15) / 1000) + "%s", suffix);
            textView.setText(time);
        } else {
            cancel();
            clearRefs();
        }
    }

}
