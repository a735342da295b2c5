/*
 * Non-cancelable queue dialog whose title is formatted with the queue count passed to the
 * constructor. With download support, updateDownloadState shows an open button, an install button,
 * or a download progress line. Only in the download case does it register with EventReporter.
 * Without download support only an exit button appears. receiveDownloadProgress moves the progress
 * forward and at 100 switches to the install button; dismiss unregisters from EventReporter.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import com.blankj.utilcode.util.LogUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

/**
 * 排队弹窗
 */
public class QueueDialog extends Dialog implements View.OnClickListener {

    public int lastProgress;
    public View openButton;
    public TextView applyButton;
    public View downloadLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView titleText;
    /**
     * Queue count passed to the constructor and formatted into the title string.
     */
    public int peopleInQueue;

    public QueueDialog(Context context, int peopleInQueue) {
        super(context, 2131428208);
        this.peopleInQueue = peopleInQueue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296711);
        downloadLayout = findViewById(R.id.layout_button);
        progressBar = findViewById(R.id.pb_progress);
        progressText = findViewById(R.id.tv_progress);
        View exitButton = findViewById(R.id.btn_exit);
        titleText = findViewById(R.id.tv_title);
        applyButton = findViewById(R.id.tv_apply);
        openButton = findViewById(R.id.tv_open);
        // Each branch uses a different title string, and both are formatted with the queue count.
        if (MicroApp.getInstance().isSupportDownload()) {
            titleText.setText(StringUtils.getString(2131363156,
                peopleInQueue));
            updateDownloadState();
        } else {
            titleText.setText(StringUtils.getString(2131363157,
                peopleInQueue));
            exitButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
        }
        exitButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final void updateDownloadState() {
        // The checks run in order: installed first, then download complete, then still
        // downloading.
        if (MicroApp.getInstance().isInstalled()) {
            // 游戏已安装
            downloadLayout.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
        } else if (MicroApp.getInstance().isDownloadComplete()) {
            //apk下载完成, 需要安装补丁
            downloadLayout.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            int applyState = MicroApp.getInstance().getApplyState();

            // With patching enabled, apply state 1 or 2 chooses the label; any other state keeps
            // the button's current text.
            if (GameConfig.getInstance().isPatchEnabled()) {
                if (applyState == 1) {
                    applyButton.setText(StringUtils.getString(2131363151));
                } else if (applyState == 2) {
                    applyButton.setText(StringUtils.getString(2131363152));
                }
            }
        } else {
            // 游戏还没下载完成
            downloadLayout.setVisibility(View.VISIBLE);
            progressText.setText(StringUtils.getString(2131363158, "0%"));
            // Only the still-downloading case registers with EventReporter and reports
            // start_download with 5; the other states never register.
            EventReporter.register(this);
            EventReporter.report("start_download", 5);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                // 退出排队
                AppUtils.exitApp();
                break;
            // Both ids run the install logic. Apply state 2 restarts the app; any other state
            // shows the state-1 label and reports apply_patch_start. With patching off, it
            // launches the install intent for GameConfig's APK path.
            case R.id.tv_apply:
            case R.id.tv_progress:
                // 安装游戏
                if (GameConfig.getInstance().isPatchEnabled()) {
                    if (MicroApp.getInstance().getApplyState() == 2) {
                        MicroApp.getInstance().restartApp();
                    } else {
                        applyButton.setText(StringUtils.getString(2131363151));
                        EventReporter.report("apply_patch_start");
                    }
                } else {
                    IntentUtils.startActivity(MicroApp.getInstance(),
                        IntentUtils.buildInstallIntent(GameConfig.getInstance().getApkPath()));
                }
                break;
            case R.id.tv_open:
                // 打开游戏
                AppUtils.launchApp(GameConfig.getInstance().getBigPackageName());
                break;
        }
    }

    public void receiveDownloadProgress(int progress) {
        LogUtils.d("--ForceDownloadDialog progress=" + progress + ", lastProgress=" +
            lastProgress);
        // Text and bar both move only forward; e.g. after 60, an update of 55 changes neither.
        // NoGameTimeDialog differs here, because it always moves the bar.
        if (progress >= lastProgress) {
            lastProgress = progress;
            progressText.setText(StringUtils.getString(2131363158,
                progress + "%"));
            progressBar.setProgress(progress);
        }
        // At 100 the install button takes over from the download area, with the same patch-state
        // labels that updateDownloadState uses.
        if (progress == 100) {
            applyButton.setVisibility(View.VISIBLE);
            int applyState = MicroApp.getInstance().getApplyState();
            if (GameConfig.getInstance().isPatchEnabled()) {
                if (applyState == 1) {
                    applyButton.setText(StringUtils.getString(2131363151));
                } else if (applyState == 2) {
                    applyButton.setText(StringUtils.getString(2131363152));
                }
            }
            downloadLayout.setVisibility(View.GONE);
            EventReporter.report("install_apk");
        }
    }

    /**
     * 应用合成完补丁后需要重置按钮 文案
     */
    public void receiveApplyPatchSuccess() {
        LogUtils.d("--HmMicroHotfix tinker QueueDialog receiveApplyPatchSuccess  1111== ");
        // Sets the label that is also used for apply state 2, the state in which an install click
        // restarts the app.
        applyButton.setText(StringUtils.getString(2131363152));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering runs even when updateDownloadState never registered this dialog.
        EventReporter.unregister(this);
    }
}
