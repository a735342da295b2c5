/*
 * An abstract, non-cancelable dialog whose single retry button deletes the downloaded APK, calls
 * the subclass's onRetry, and then closes. Each show() resets DownloadHelper and adds one to a
 * persisted retry counter.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.SPUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.utils.DownloadHelper;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;

public abstract class VerifyFailDialog extends Dialog implements View.OnClickListener {

  public VerifyFailDialog(Context context) {
    super(context, R.style.error_dialog);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_verify_error_retry);
    EventReporter.register(this);
    getWindow().setDimAmount(0.6f);
    setCancelable(false);
    TextView tvRetry = findViewById(R.id.tv_retry);
    tvRetry.setOnClickListener(this);
  }

  public void show() {
    DownloadHelper.reset();
    super.show();
    SPUtils spUtils = SPUtils.getInstance();
    // The counter starts at 0 when the key is absent, so the first show stores 1.
    int retryCount = spUtils.getInt("sp_downloaded_verify_fail_retry_count", 0);
    spUtils.put("sp_downloaded_verify_fail_retry_count", ++retryCount);

  }

  @Override
  public void dismiss() {
    super.dismiss();
    EventReporter.unregister(this);
  }

  public abstract void onRetry();

  @Override
  public void onClick(View v) {
    // The APK is deleted before onRetry runs, so the retry starts with no old file on disk.
    MicroApp.getInstance().deleteApkFile();
    onRetry();
    dismiss();
  }
}
