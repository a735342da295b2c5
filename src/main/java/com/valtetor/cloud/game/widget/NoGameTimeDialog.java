/*
 * Non-cancelable, dimmed dialog whose content follows the MicroApp download state. onCreate picks
 * one of four layouts: installed, download complete, still downloading with a progress line, or no
 * download support with a single button that exits the app. receiveDownloadProgress moves the
 * progress display, and at 100 it either retries the download and closes or switches to the
 * install buttons. onClick checks the same states again to decide what the primary button does,
 * and the secondary button always exits the app.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import com.blankj.utilcode.util.LogUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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

/**
 * NoGameTimeDialog
 * 1) 已下载, 则为升级 | 安装操作;
 * 2) 未下载, 则为下载操作;
 */
public class NoGameTimeDialog extends Dialog implements View.OnClickListener {

    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * Highest progress shown so far; it starts at 0, so the first update is always accepted.
     */
    public int lastProgress;
    public RelativeLayout progressLayout;
    public TextView primaryButton;
    public View actionLayout;
    public TextView secondaryButton;

    public NoGameTimeDialog(Context context) {
        super(context, 2131428208);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296709);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        TextView tvMsg = findViewById(R.id.tv_msg);
        progressLayout = findViewById(R.id.layout_progress);
        // The progress and action areas start hidden, and the branches below reveal the one that
        // fits the current state.
        progressLayout.setVisibility(View.GONE);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);
        actionLayout = findViewById(R.id.layout_action);
        actionLayout.setVisibility(View.GONE);
        primaryButton = findViewById(R.id.tv_button1);
        secondaryButton = findViewById(R.id.tv_button2);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        // Branch order matters: installed wins over download complete, which wins over still
        // downloading.
        if (MicroApp.getInstance().isSupportDownload()) {
            if (MicroApp.getInstance().isInstalled()) {
                // 已经安装新版本
                actionLayout.setVisibility(View.VISIBLE);

                // 设置提示消息
                tvMsg.setText(StringUtils.getString(2131363077));
                // 设置按钮文本
                primaryButton
                    .setText(StringUtils.getString(2131363066));
                secondaryButton
                    .setText(StringUtils.getString(2131363122));
            } else if (MicroApp.getInstance().isDownloadComplete()) {
                // 已完成下载
                actionLayout.setVisibility(View.VISIBLE);
                tvMsg.setVisibility(View.GONE);
                primaryButton
                    .setText(StringUtils.getString(2131363075));
                secondaryButton
                    .setText(StringUtils.getString(2131363122));

                // With patching enabled, apply states 1 and 2 each pick their own primary label;
                // any other state keeps the label set just above.
                int applyState = MicroApp.getInstance().getApplyState();
                if (GameConfig.getInstance().isPatchEnabled()) {
                    if (applyState == 1) {
                        primaryButton.setText(StringUtils.getString(2131363151));
                    } else if (applyState == 2) {
                        primaryButton.setText(StringUtils.getString(2131363152));
                    }
                }
            } else {
                // 显示下载进度
                progressLayout.setVisibility(View.VISIBLE);
                // The progress text starts at 0% until the first progress update arrives.
                progressText.setText(StringUtils.getString(2131363112,"0%"));
            }
        } else {
            // 没有升级配置则不能下载
            actionLayout.setVisibility(View.VISIBLE);
            primaryButton
                .setText(StringUtils.getString(2131363122));
            secondaryButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
        }
    }

    public void receiveDownloadProgress(int progress) {
        LogUtils.d("--ForceDownloadDialog progress=" + progress + ", lastProgress=" + lastProgress);
        if (progressBar != null) {
            // The animated setProgress overload exists only from API 24 (N); older devices jump
            // straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
            // 格式化进度显示
            if (progress >= lastProgress) {
                lastProgress = progress;
                progressText.setText(StringUtils.getString(2131363112,progress + "%"));
            }
            // 下载完成
            if (progress == 100) {
                // At 100, if GameConfig does not report the download as ready, the download is
                // retried and the dialog closes instead of offering an install.
                if (!GameConfig.getInstance().isDownloadReady()) {
                    DownloadHelper.retryDownload();
                    dismiss();
                } else {
                    // Switches to the same install layout that onCreate builds for a completed
                    // download, including the label for the patch state.
                    EventReporter.report("install_apk");
                    actionLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    primaryButton.setText(StringUtils.getString(2131363075));
                    secondaryButton.setText(StringUtils.getString(2131363122));

                    int applyState = MicroApp.getInstance().getApplyState();
                    if (GameConfig.getInstance().isPatchEnabled()) {
                        if (applyState == 1) {
                            primaryButton.setText(StringUtils.getString(2131363151));
                        } else if (applyState == 2) {
                            primaryButton.setText(StringUtils.getString(2131363152));
                        }
                    }
                }
            }
        }
    }
    /**
     * 应用合成完补丁后需要重置按钮 文案
     */
    public void receiveApplyPatchSuccess() {
        LogUtils.d("--HmMicroHotfix tinker ExitDialog receiveApplyPatchSuccess  1111== ");
        primaryButton.setText(StringUtils.getString(2131363152));
    }

    @Override
    public void show() {
        if (MicroApp.getInstance().isSupportDownload()) {
            // Marks the download as forced in MicroApp only when downloads are supported;
            // DownloadHelper.prepare runs in either case.
            MicroApp.getInstance().setForceDownload(true);
        }
        DownloadHelper.prepare();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters after the dialog closes, which pairs with the register call in onCreate.
        EventReporter.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_button1:
                // Reads the MicroApp state again at click time instead of relying on the labels
                // set in onCreate.
                if (MicroApp.getInstance().isSupportDownload()) {
                    if (MicroApp.getInstance().isInstalled()) {
                        // 已经安装，开始更新
                        AppUtils.launchApp(GameConfig.getInstance().getBigPackageName());
                    } else if (MicroApp.getInstance().isDownloadComplete()) {
                        // 已完成下载, 开始安装
                        StatisticsReporter.report(1041);

                        if (GameConfig.getInstance().isPatchEnabled()) {
                            // Apply state 2 restarts the app; any other state shows the label for
                            // state 1 and reports apply_patch_start.
                            if (MicroApp.getInstance().getApplyState() == 2) {
                                MicroApp.getInstance().restartApp();
                            } else {
                                primaryButton.setText(StringUtils.getString(2131363151));
                                EventReporter.report("apply_patch_start");
                            }
                        } else {
                            // With patching off, launches the install intent built for the APK
                            // path that GameConfig supplies.
                            IntentUtils.startActivity(MicroApp.getInstance(), IntentUtils.buildInstallIntent(GameConfig.getInstance().getApkPath()));
                        }
                    } else {
                        // 下载中
                        EventReporter.report("install_apk");
                    }
                } else {
                    // 没有任何升级配置则按钮功能为关闭
                    AppUtils.exitApp();
                }
                break;
            case R.id.tv_button2:
                // Statistic 1042 is reported only when a completed download is put off; the dialog
                // then closes and the app exits in every case.
                if (MicroApp.getInstance().isSupportDownload() && MicroApp.getInstance().isDownloadComplete()) {
                    // 已完成下载, 点击稍后再更新按钮统计
                    StatisticsReporter.report(1042);
                }
                dismiss();
                AppUtils.exitApp();
                break;
        }
    }
}
