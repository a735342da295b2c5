/*
 * Install prompt that waits for a tap or, unless serial install is configured, triggers
 * installation itself after a three-second countdown. The timer's onFinish and a button tap both
 * end in finishInstall. That method installs the downloaded APK directly or, with patching
 * enabled, restarts the app or starts the patch flow, depending on the apply state. The countdown
 * is cancelled on tap and on dismiss, and EventReporter registration from onCreate is undone in
 * dismiss.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

public class InstallDialog extends Dialog implements View.OnClickListener {

    public TextView actionButton;
    /**
     * Stays null when serial install skips the countdown; onClick and dismiss both check for that.
     */
    public CountDownTimer countDownTimer;

    public InstallDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_install_dialog);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        actionButton = findViewById(R.id.tv_btn_state_two);
        actionButton.setOnClickListener(this);
        actionButton.setText(StringUtils.getString(R.string.game_install_now));
        int applyStatus = MicroApp.getInstance().getApplyState();
        if (GameConfig.getInstance().isPatchEnabled()) {
            if (applyStatus == 1) {
                actionButton.setText(StringUtils.getString(R.string.patched_doing));
            } else if (applyStatus == 2) {
                actionButton.setText(StringUtils.getString(R.string.patched_retry));
            }
        }

        // In serial-install mode no countdown starts, and the dialog waits for the tap.
        boolean serialInstall = GameConfig.getInstance().isSerialInstall();
        if (!serialInstall) {
            startCountdown();
        }
    }

    public final void startCountdown() {
        // 3000 ms in total with a tick every 1000 ms; onFinish then calls finishInstall without
        // any tap.
        countDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division; for example, 1999 ms shows 1.
                actionButton.setText(StringUtils.getString(R.string.game_install_countdown, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The timed path reports 1012, while a tap reports 1011.
                StatisticsReporter.report(1012);

                finishInstall();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        StatisticsReporter.report(1011);
        // Cancelling first stops onFinish from calling finishInstall a second time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finishInstall();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling here keeps a pending timer from starting installation after the dialog has
        // closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventReporter.unregister(this);
    }

    public void receiveApplyPatchSuccess() {

        LogUtils.d("--HmMicroHotfix tinker InstallDialog receiveApplyPatchSuccess  1111== ");

        actionButton.setText(StringUtils.getString(R.string.patched_retry));
    }

    /**
     * Does not dismiss the dialog; the button stays visible, with the label chosen by the apply
     * state.
     */
    public final void finishInstall() {
        actionButton.setText(StringUtils.getString(R.string.game_install_now));
        int applyStatus = MicroApp.getInstance().getApplyState();
        if (GameConfig.getInstance().isPatchEnabled()) {
            if (applyStatus == 1) {
                actionButton.setText(StringUtils.getString(R.string.patched_doing));
            } else if (applyStatus == 2) {
                actionButton.setText(StringUtils.getString(R.string.patched_retry));
            }
        }

        // The apply state is read again for the action: 2 restarts the app, and anything else
        // relabels the button and reports apply_patch_start.
        if (GameConfig.getInstance().isPatchEnabled()) {
            int applyPatchState = MicroApp.getInstance().getApplyState();
            if (applyPatchState == 2) {
                MicroApp.getInstance().restartApp();
            } else {
                actionButton.setText(StringUtils.getString(R.string.patched_doing));
                EventReporter.report("apply_patch_start");
            }
        } else {
            IntentUtils.installApk(MicroApp.getInstance(), IntentUtils.getApkPath(GameConfig.getInstance().getDownloadUrl()));
        }
    }

}
