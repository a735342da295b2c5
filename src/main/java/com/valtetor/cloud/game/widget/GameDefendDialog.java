/*
 * Blocking dialog with a configurable message that drives the game download and then offers
 * installation. show starts the download before displaying. onCreate picks the starting view from
 * MicroApp state, and receiveDownloadProgress moves the bar and text until 100, when
 * showInstalledAction replaces the progress area with an install or patch button. When downloading
 * is unsupported, the button instead exits the app. EventReporter registration from onCreate is
 * undone in dismiss.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.DownloadHelper;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

public class GameDefendDialog extends Dialog {

    public RelativeLayout progressLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView actionButton;

    /**
     * Highest percentage shown in the text; the bar itself follows every value, including lower
     * ones.
     */
    public int lastProgress;

    public GameDefendDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_defend);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        // 初始化界面控件
        TextView tipText = findViewById(R.id.tv_tip_state);
        TextView tvMsg = findViewById(R.id.tv_msg_state);
        progressLayout = findViewById(R.id.cl_progress_container);
        actionButton = findViewById(R.id.tv_btn_defend);
        progressText = findViewById(R.id.tv_progress_tip);
        progressBar = findViewById(R.id.pb_download_status);
        progressText.setText(StringUtils.getString(R.string.downloading, "0%"));

        // A configured description replaces the default; an empty or null one falls back to
        // game_defend_tip.
        String gameDefendTip = GameConfig.getInstance().getDefendDesc();
        if (!TextUtils.isEmpty(gameDefendTip)) {
            tvMsg.setText(gameDefendTip);
        } else {
            tvMsg.setText(StringUtils.getString(R.string.game_defend_tip));
        }

        if (MicroApp.getInstance().isSupportDownload()) {
            boolean downloadComplete = MicroApp.getInstance().isDownloadComplete();
            boolean installed = MicroApp.getInstance().isInstalled();
            if (installed) {
                progressLayout.setVisibility(View.GONE);
            } else {
                if (downloadComplete) {
                    // Animated setProgress exists only from API 24 (N); older versions set the
                    // value without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(100, true);
                    } else {
                        progressBar.setProgress(100);
                    }
                    // An APK that is already downloaded skips straight to the install action, with
                    // a full bar.
                    showInstalledAction();
                } else {
                    StatisticsReporter.report(1007);
                    // Not yet downloaded: the download is flagged as forced, while
                    // DownloadHelper.startDownload is called by show whatever branch runs here.
                    MicroApp.getInstance().setForceDownload(true);
                }
            }
        } else {
            // Without download support, the button, labelled background_download, exits the app
            // instead of downloading.
            actionButton.setText(StringUtils.getString(R.string.background_download));
            actionButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.exitApp();
                }
            });
        }
    }

    public void receiveDownloadProgress(int progress) {

        LogUtils.d("--GameDefendDialog progress=" + progress + ", lastProgress=" + lastProgress);

        // progressBar is null until onCreate, so progress events that arrive earlier are dropped.
        if (progressBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
            if (progress >= lastProgress) {
                lastProgress = progress;
                progressText.setText(StringUtils.getString(R.string.downloading, progress + "%"));
            }

            // Each event at 100 calls showInstalledAction, which sets the listener again and
            // reports install_apk again.
            if (progress == 100) {
                showInstalledAction();
            }
        }
    }

    public void receiveApplyPatchSuccess() {

        LogUtils.d("--HmMicroHotfix tinker GameDefendDialog receiveApplyPatchSuccess  1111== ");

        // Expects onCreate to have run; actionButton is null before it.
        actionButton.setText(StringUtils.getString(R.string.patched_retry));
    }

    @Override
    public void show() {

        // The download starts on every show, before the window appears; what the dialog displays
        // is decided separately in onCreate.
        DownloadHelper.startDownload();

        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        EventReporter.unregister(this);
    }

    /**
     * Called from onCreate when the APK is already complete and from receiveDownloadProgress at
     * 100; the label follows the apply state (1 gives patched_doing, 2 gives patched_retry).
     */
    public final void showInstalledAction() {
        progressLayout.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(StringUtils.getString(R.string.game_install_now));
        int applyStatus = MicroApp.getInstance().getApplyState();
        if (GameConfig.getInstance().isPatchEnabled()) {
            if (applyStatus == 1) {
                actionButton.setText(StringUtils.getString(R.string.patched_doing));
            } else if (applyStatus == 2) {
                actionButton.setText(StringUtils.getString(R.string.patched_retry));
            }
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the apply state again instead of relying on the label set above,
                // so a state change after the button appears is taken into account.
                if (GameConfig.getInstance().isPatchEnabled()) {
                    int applyStatus = MicroApp.getInstance().getApplyState();
                    if (applyStatus == 2) {
                        MicroApp.getInstance().restartApp();
                    } else {
                        actionButton.setText(StringUtils.getString(R.string.patched_doing));
                        EventReporter.report("apply_patch_start");
                    }
                } else {
                    IntentUtils.installApk(MicroApp.getInstance(), IntentUtils.getApkPath(GameConfig.getInstance().getDownloadUrl()));
                }
            }
        });

        // Reported every time this method runs.
        EventReporter.report("install_apk");
    }

}
