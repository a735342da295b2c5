/*
 * Non-cancelable, dimmed dialog that shows a countdown in seconds, starting at 60. Countdown
 * values arrive through receiveCountDownTimer. At zero it checks connectivity, calls the
 * subclass's onCountdownExpired only if the device is still offline, and then closes. It registers
 * with EventReporter when created and unregisters on dismiss.
 */
package com.valtetor.cloud.game.widget;

import lib.common.android.util.EventReporter;
import com.blankj.utilcode.util.LogUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valtetor.cloud.game.utils.DownloadHelper;

import com.blankj.utilcode.util.NetworkUtils;
import com.valtetor.cloud.game.R;

/**
 * 网络已断开弹窗, 60s倒计时;
 * 倒计时结束时仍无网络则回调 onCountdownExpired, 然后关闭弹窗；
 */
public abstract class NetUnavailableDialog extends Dialog {

    public TextView countdownText;
    public int remainingSeconds = 60;

    public NetUnavailableDialog(Context context) {
        super(context, 2131428208);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296708);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        countdownText = findViewById(R.id.tv_progress);
        countdownText.setText(String.valueOf(remainingSeconds));
    }

    public void receiveCountDownTimer(int progress) {
        LogUtils.d("--NetUnavailableDialog progress=" + progress + ", lastProgress=" +
            remainingSeconds);
        // Only values at or below the last one shown are accepted, so the display never counts up;
        // e.g. after 42, a late 45 is ignored but 41 is shown.
        if (progress <= remainingSeconds) {
            remainingSeconds = progress;
            countdownText.setText(String.valueOf(progress));
        }
        if (progress == 0) {
            //网络真正断开
            if (!NetworkUtils.isConnected()) {
                onCountdownExpired();
            }
            // Closes at zero whether or not the network has come back.
            dismiss();
        }
    }

    public abstract void onCountdownExpired();

    @Override
    public void show() {
        DownloadHelper.prepare();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventReporter.unregister(this);
    }
}
