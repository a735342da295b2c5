/*
 * A non-cancelable dialog that shows APK download progress and swaps to an install button once the
 * file at filePath matches the MD5 expected by GameConfig. The caller feeds progress through
 * receiveDownloadProgress, which updates the views only after onCreate has bound them. The install
 * click checks the hash again: on a match it installs, and on a mismatch it deletes the file. The
 * dialog registers with EventReporter in onCreate and unregisters in dismiss.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.IntentUtils;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

import java.io.File;

public class UpdateDialog extends Dialog {

  public TextView progressText;
  public ProgressBar progressBar;
  public View downloadingView;
  public View installView;
  public final String filePath;
  /**
   * Highest progress shown in the text so far.
   */
  public int lastProgress;

  public UpdateDialog(Context context, String filePath) {
    super(context);
    this.filePath = filePath;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_update);
    EventReporter.register(this);
    progressBar = findViewById(R.id.pb_apk_down_progress);
    progressText = findViewById(R.id.tv_download_progress);
    downloadingView = findViewById(R.id.ll_downloading);
    installView = findViewById(R.id.tv_install);
    // Starts the label at 0% before any progress arrives.
    progressText.setText(StringUtils.getString(R.string.down_apk_failed, "0%"));
    installView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The hash is recomputed at click time, not taken from the check at 100%. On a mismatch
        // nothing is installed, and the toast only appears if the delete succeeds.
        String md5 = EncryptUtils.encryptMD5File2String(filePath);
        if (md5.equalsIgnoreCase(GameConfig.getInstance().getExpectedMd5())) {
          // 安装云游戏
          StatisticsReporter.report(5002);
          IntentUtils.installApk(MicroApp.getInstance(), filePath);
        } else {
          File file = new File(filePath);
          if (file.exists()) {
            if (file.delete()) {
              // 统计apk文件校验失败后删除
              StatisticsReporter.report(5004);
              ToastUtils.showShort(StringUtils.getString(R.string.download_md5_error_file_deleted));
            }
          }
        }
      }
    });
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  /**
   * 接收下载进度
   */
  public void receiveDownloadProgress(int progress) {
    LogUtils.d("--UpdateDialog progress=" + progress + ", lastProgress=" + lastProgress);
    // Calls made before onCreate find null views and are dropped.
    if (progressBar != null) {
      // The bar always follows the latest value, but the text only moves forward. For example,
      // after 40 then 35 the bar shows 35 while the text stays at 40%.
      progressBar.setProgress(progress);
      if (progress >= lastProgress) {
        lastProgress = progress;
        progressText.setText(StringUtils.getString(R.string.down_apk_failed, progress + "%"));
      }
      // Only exactly 100 triggers the hash check; if it fails, the downloading view stays visible.
      if (progress == 100) {
        String md5 = EncryptUtils.encryptMD5File2String(filePath);
        if (md5.equalsIgnoreCase(GameConfig.getInstance().getExpectedMd5())) {
          downloadingView.setVisibility(View.GONE);
          installView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    EventReporter.unregister(this);
  }
}
