/*
 * Shows the non-cancellable prompt raised on leaving the game, with wording and actions that
 * depend on noDiskSpace, download support, and the game's install and download state. onCreate
 * picks one of four layouts: low storage (also used when downloads are unsupported), installed,
 * downloaded but not installed, or downloading, which shows the percentage read from the partial
 * APK on disk. The dialog is registered with EventReporter from onCreate until dismiss.
 * receiveDownloadProgress keeps the percentage text current and hands off to installation at 100,
 * and receiveApplyPatchSuccess relabels the confirm button. onClick re-reads MicroApp state at
 * click time; the left button always ends in dismiss and then onExit.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.DownloadHelper;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

public abstract class ExitDialog extends Dialog implements View.OnClickListener {

    public TextView cancelButton;
    public TextView confirmButton;
    public TextView tipText;
    public TextView contentText;
    public ImageView closeButton;

    /**
     * Set only by the constructor. When downloads are supported, it selects the low-storage layout
     * in onCreate and the low-storage actions in onClick, ahead of any install checks.
     */
    public boolean noDiskSpace;
    /**
     * The highest progress shown so far. It starts at 0 because onCreate never sets it, and
     * receiveDownloadProgress ignores smaller values for the text.
     */
    public int lastProgress;

    public ExitDialog(Context context, boolean noDiskSpace) {
        super(context, R.style.Dialog);
        this.noDiskSpace = noDiskSpace;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_exit);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        // 初始化界面控件
        tipText = findViewById(R.id.tv_tip_state);
        contentText = findViewById(R.id.tv_msg_state);
        cancelButton = findViewById(R.id.tv_btn_state_one);
        confirmButton = findViewById(R.id.tv_btn_state_two);
        closeButton = findViewById(R.id.iv_exit_close);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // When downloads are unsupported, the else branch shows the same low-storage texts and
        // labels as the noDiskSpace case.
        if (MicroApp.getInstance().isSupportDownload()) {
            if (noDiskSpace) { // 磁盘空间不足
                tipText.setText(StringUtils.getString(R.string.lack_storage));
                contentText.setVisibility(View.GONE);
                cancelButton.setText(StringUtils.getString(R.string.exit_confirm));
                confirmButton.setText(StringUtils.getString(R.string.continue_game));
            } else {
                if (MicroApp.getInstance().isInstalled()) {
                    tipText.setText(StringUtils.getString(R.string.game_installed));
                    contentText.setVisibility(View.GONE);
                    cancelButton.setText(StringUtils.getString(R.string.cancel));
                    confirmButton.setText(StringUtils.getString(R.string.re_game));
                } else if (MicroApp.getInstance().isDownloadComplete()) {
                    tipText.setText(StringUtils.getString(R.string.re_game_un_download));
                    contentText.setText(StringUtils.getString(R.string.re_game_un_download_message));
                    cancelButton.setText(StringUtils.getString(R.string.exit_confirm));
                    confirmButton.setText(StringUtils.getString(R.string.game_install_now));
                    // The close icon is made visible only in this downloaded-but-not-installed
                    // layout, and its click just dismisses without calling onExit.
                    closeButton.setVisibility(View.VISIBLE);

                    // With patching enabled, apply state 1 relabels confirm to patched_doing and 2
                    // to patched_retry; other states keep game_install_now.
                    int applyStatus = MicroApp.getInstance().getApplyState();
                    if (GameConfig.getInstance().isPatchEnabled()) {
                        if (applyStatus == 1) {
                            confirmButton.setText(StringUtils.getString(R.string.patched_doing));
                        } else if (applyStatus == 2) {
                            confirmButton.setText(StringUtils.getString(R.string.patched_retry));
                        }
                    }
                } else {
                    EventReporter.report("start_download", 4);

                    // The percentage is the partial APK's length over the configured size. For
                    // example, 30 of 120 bytes gives 30*100/120 = 25. Multiplying before dividing
                    // keeps integer precision, and a size of 0 or less skips the division and
                    // shows 0%.
                    long totalSize = GameConfig.getInstance().getAppSize();
                    int progress = 0;
                    if (totalSize > 0) {
                        long currentSize = FileUtils.getFileLength(IntentUtils.getApkPath(GameConfig.getInstance().getDownloadUrl()));
                        progress = (int) (currentSize * 100 / totalSize);
                    }

                    contentText.setText(StringUtils.getString(R.string.notice_downloading, progress + "%"));
                    tipText.setText(StringUtils.getString(R.string.notice_tip));
                    // In this layout the left button reads background_download and the right reads
                    // cancel. onClick still maps left to dismiss plus onExit, and right to dismiss
                    // only.
                    cancelButton.setText(StringUtils.getString(R.string.background_download));
                    confirmButton.setText(StringUtils.getString(R.string.cancel));
                }
            }
        } else {
            tipText.setText(StringUtils.getString(R.string.lack_storage));
            contentText.setVisibility(View.GONE);
            cancelButton.setText(StringUtils.getString(R.string.exit_confirm));
            confirmButton.setText(StringUtils.getString(R.string.continue_game));
        }
    }

    public abstract void onExit();

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventReporter.unregister(this);
    }

    /**
     * Text updates only when progress is at least lastProgress. With lastProgress at 40, a 35 is
     * ignored while a 40 or 41 is shown. contentText is null until onCreate runs, so earlier calls
     * just record the value.
     */
    public void receiveDownloadProgress(int progress) {

        if (progress >= lastProgress) {
            lastProgress = progress;
            if (contentText != null) {
                contentText.setText(StringUtils.getString(R.string.notice_downloading, progress + "%"));
            }
        }
        // Completion is checked apart from the ordering test and only on exactly 100. The dialog
        // is dismissed, which also unregisters it, before installation is triggered.
        if (progress == 100) {
            dismiss();
            // With serial install the install is requested by an event; otherwise DownloadHelper
            // is told the download has finished.
            if (GameConfig.getInstance().isSerialInstall()) {
                EventReporter.report("install_apk");
            } else {
                DownloadHelper.onDownloadFinished();
            }
        }
    }

    /**
     * Only relabels the confirm button, and it needs onCreate to have run so that confirmButton is
     * set.
     */
    public void receiveApplyPatchSuccess() {

        LogUtils.d("--HmMicroHotfix tinker ExitDialog receiveApplyPatchSuccess  1111== ");

        confirmButton.setText(StringUtils.getString(R.string.patched_retry));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_btn_state_one: {
                // Statistic 2009 is reported for every left-button press. Every branch below ends
                // the same way, dismiss then onExit, so onExit runs after EventReporter
                // unregistration.
                StatisticsReporter.report(2009);

                if (MicroApp.getInstance().isSupportDownload()) {
                    if (noDiskSpace) { // 磁盘空间不足
                        dismiss();
                        onExit();
                    } else {
                        if (MicroApp.getInstance().isInstalled()) { // 已安装，点击退出游戏
                            dismiss();
                            onExit();
                        } else if (MicroApp.getInstance().isDownloadComplete()) { // 点击退出游戏
                            dismiss();
                            onExit();
                        } else {    // 正在下载或未安装
                            dismiss();
                            onExit();
                        }
                    }
                } else {
                    dismiss();
                    onExit();
                }

                break;
            }

            // Low storage, unsupported downloads and in-progress downloads report 2008 and just
            // dismiss. The installed state reports 2008 and launches the game package without
            // dismissing. The downloaded state reports 1001 and installs or patches, also leaving
            // the dialog open.
            case R.id.tv_btn_state_two: {
                if (MicroApp.getInstance().isSupportDownload()) {
                    if (noDiskSpace) { // 磁盘空间不足
                        StatisticsReporter.report(2008);

                        dismiss();
                    } else {
                        if (MicroApp.getInstance().isInstalled()) { // 已安装，启动游戏
                            StatisticsReporter.report(2008);

                            AppUtils.launchApp(GameConfig.getInstance().getPackageName());
                        } else if (MicroApp.getInstance().isDownloadComplete()) { // 已下载，安装游戏
                            StatisticsReporter.report(1001);

                            if (GameConfig.getInstance().isPatchEnabled()) {
                                int applyStatus = MicroApp.getInstance().getApplyState();

                                // Apply state 2 restarts the app. Any other state shows
                                // patched_doing and posts apply_patch_start, and the dialog stays
                                // open for receiveApplyPatchSuccess.
                                if (applyStatus == 2) {
                                    MicroApp.getInstance().restartApp();
                                } else {
                                    confirmButton.setText(StringUtils.getString(R.string.patched_doing));
                                    EventReporter.report("apply_patch_start");
                                }
                            } else {
                                IntentUtils.installApk(MicroApp.getInstance(), IntentUtils.getApkPath(GameConfig.getInstance().getDownloadUrl()));
                            }
                        } else {    // 正在下载
                            StatisticsReporter.report(2008);

                            dismiss();
                        }
                    }
                } else {
                    StatisticsReporter.report(2008);

                    dismiss();
                }

                break;
            }

            case R.id.iv_exit_close: {
                dismiss();
                break;
            }
        }
    }
}
