/*
 * Shows a non-cancellable download progress dialog. show marks MicroApp as in forced-download mode
 * and starts the download before displaying. onCreate then seeds the bar and text from the APK
 * bytes already on disk, and receiveDownloadProgress advances them until 100 posts install_apk.
 * EventReporter registration lasts from onCreate until dismiss. When the game is installed or
 * downloads are unsupported, the progress area is hidden and the exit button shown instead.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.DownloadHelper;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

/**
 * Forced download dialog; it cannot be cancelled and offers only exiting and relaunching the app.
 */
public class GeneralForceDownloadDialog extends Dialog implements View.OnClickListener {

    public ProgressBar progressBar;
    public TextView progressText;
    public TextView confirmButton;

    /**
     * Seeded in onCreate from the on-disk size, so later progress events below that value do not
     * move the bar backwards.
     */
    public int lastProgress;

    public GeneralForceDownloadDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_force_download);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        // 初始化界面控件
        progressText = findViewById(R.id.tv_progress_tip);
        progressBar = findViewById(R.id.pb_force_download);
        View progressLayout = findViewById(R.id.rl_progress_layout);

        // For example, 50 of 200 bytes gives 50*100/200 = 25%. A configured size of 0 or less
        // leaves progress at 0.
        long totalSize = GameConfig.getInstance().getAppSize();
        int progress = 0;
        if (totalSize > 0) {
            long currentSize = FileUtils.getFileLength(IntentUtils.getApkPath(GameConfig.getInstance().getDownloadUrl()));
            progress = (int) (currentSize * 100 / totalSize);
        }
        lastProgress = progress;
        progressText.setText(StringUtils.getString(R.string.downloading, progress + "%"));
        progressBar.setProgress(progress);

        confirmButton = findViewById(R.id.tv_btn_state_two);
        View cancelButton = findViewById(R.id.tv_btn_state_one);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Installed or download-unsupported states hide the progress layout (INVISIBLE keeps its
        // space) and make the exit button visible. The not-installed branch leaves the layout as
        // inflated.
        if (MicroApp.getInstance().isSupportDownload()) {
            boolean installed = MicroApp.getInstance().isInstalled();
            if (installed) {
                progressLayout.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                boolean downloadComplete = MicroApp.getInstance().isDownloadComplete();
            }
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public void receiveDownloadProgress(int progress) {

        LogUtils.d("--ForceDownloadDialog progress=" + progress + ", lastProgress=" + lastProgress);

        // Values below lastProgress are ignored for display. 100 is checked separately and posts
        // install_apk without dismissing, so the dialog stays on screen.
        if (progress >= lastProgress) {
            lastProgress = progress;
            progressText.setText(StringUtils.getString(R.string.downloading, progress + "%"));
            progressBar.setProgress(progress);
        }
        if (progress == 100) {
            EventReporter.report("install_apk");
        }

    }

    @Override
    public void show() {

        // The flag and the download start come before super.show, so the download is already
        // running when the first show runs onCreate and reads the file length.
        MicroApp.getInstance().setForceDownload(true);

        DownloadHelper.startDownload();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        EventReporter.unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The exit button quits the app, and the confirm button relaunches it through
        // relaunchApp(true); neither dismisses first.
        switch (view.getId()) {
            case R.id.tv_btn_state_one: {
                AppUtils.exitApp();
                break;
            }
            case R.id.tv_btn_state_two: {
                AppUtils.relaunchApp(true);
                break;
            }
        }
    }
}
