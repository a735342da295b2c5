/*
 * Shows a non-cancellable prompt that either relaunches the installed game or, when it is not
 * installed, offers to install it. When GameConfig enables patching, the install step goes through
 * a patch flow instead. onCreate fills the four text views from the install state and the current
 * patch apply state, registers the dialog with EventReporter, and caches that install state in
 * installed. onClick later acts on the cached value, so the action matches what was displayed.
 * receiveApplyPatchSuccess only relabels the confirm button, dismiss unregisters from
 * EventReporter, and subclasses supply onActionFinished, which runs after the cancel button is
 * pressed.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

public abstract class ContinueGameDialog extends Dialog implements View.OnClickListener {

    public TextView cancelButton;
    public TextView confirmButton;
    public TextView tipText;
    public TextView contentText;
    /**
     * Install state is read once in onCreate, and onClick branches on this copy rather than asking
     * MicroApp again.
     */
    public boolean installed;

    public ContinueGameDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_state);
        EventReporter.register(this);
        getWindow().setDimAmount(0.6f);
        // With cancelling disabled, back presses and outside touches do not close the dialog; it
        // closes only through dismiss calls such as the cancel handler's.
        setCancelable(false);

        // 初始化界面控件
        tipText = findViewById(R.id.tv_tip_state);
        contentText = findViewById(R.id.tv_msg_state);
        cancelButton = findViewById(R.id.tv_btn_state_one);
        confirmButton = findViewById(R.id.tv_btn_state_two);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        installed = MicroApp.getInstance().isInstalled();
        if (installed) {
            tipText.setVisibility(View.GONE);
            contentText.setText(StringUtils.getString(R.string.re_game_message));
            cancelButton.setText(StringUtils.getString(R.string.re_game_msg_cancel));
            confirmButton.setText(StringUtils.getString(R.string.re_game));
        } else {
            tipText.setText(StringUtils.getString(R.string.re_game_un_download));
            contentText.setText(StringUtils.getString(R.string.re_game_un_download_message));
            cancelButton.setText(StringUtils.getString(R.string.re_game_un_download_msg_cancel));
            confirmButton.setText(StringUtils.getString(R.string.game_install_now));
            // The apply state changes the confirm label only when patching is enabled: 1 shows
            // patched_doing, 2 shows patched_retry, and any other value keeps game_install_now.
            int applyStatus = MicroApp.getInstance().getApplyState();
            if (GameConfig.getInstance().isPatchEnabled()) {
                if (applyStatus == 1) {
                    confirmButton.setText(StringUtils.getString(R.string.patched_doing));
                } else if (applyStatus == 2) {
                    confirmButton.setText(StringUtils.getString(R.string.patched_retry));
                }
            }
        }
    }

    /**
     * Called from the cancel handler before dismiss, so implementations run while the dialog is
     * still registered with EventReporter.
     */
    public abstract void onActionFinished();

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        // Every dismiss goes through here, so unregister pairs with the register call made in
        // onCreate.
        super.dismiss();
        EventReporter.unregister(this);
    }

    /**
     * Only relabels the confirm button to patched_retry, and it needs onCreate to have run because
     * confirmButton is null before that.
     */
    public void receiveApplyPatchSuccess() {

        LogUtils.d("--HmMicroHotfix tinker ContinueGameDialog receiveApplyPatchSuccess  1111== ");

        confirmButton.setText(StringUtils.getString(R.string.patched_retry));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_btn_state_one: {

                // 记录点击次数
                SPUtils sp = SPUtils.getInstance();
                int installedCount = sp.getInt("sp_installed_show_guide_count", 0);
                int downloadedCount = sp.getInt("sp_downloaded_show_guide_count", 0);
                if (installed) {
                    installedCount += 1;
                    sp.put("sp_installed_show_guide_count", installedCount);
                } else {
                    downloadedCount += 1;
                    sp.put("sp_downloaded_show_guide_count", downloadedCount);
                }

                onActionFinished();
                dismiss();
                break;
            }
            case R.id.tv_btn_state_two: {
                // The confirm button never dismisses the dialog. When installed it launches the
                // configured game package; otherwise it reports statistic 1001 and takes the
                // install path.
                if (installed) {
                    AppUtils.launchApp(GameConfig.getInstance().getPackageName());
                } else {
                    StatisticsReporter.report(1001);

                    if (GameConfig.getInstance().isPatchEnabled()) {
                        int applyStatus = MicroApp.getInstance().getApplyState();

                        // Apply state 2 restarts the app. Any other state relabels the button to
                        // patched_doing and posts apply_patch_start, matching the labels chosen in
                        // onCreate.
                        if (applyStatus == 2) {
                            MicroApp.getInstance().restartApp();
                        } else {
                            confirmButton.setText(StringUtils.getString(R.string.patched_doing));
                            EventReporter.report("apply_patch_start");
                        }
                    } else {
                        // Without patching, the APK is installed from the local path that
                        // IntentUtils derives from the configured download URL.
                        IntentUtils.installApk(MicroApp.getInstance(), IntentUtils.getApkPath(GameConfig.getInstance().getDownloadUrl()));
                    }
                }
                break;
            }
        }
    }
}
