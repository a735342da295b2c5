package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.c.a.a.a0;
import c.c.a.a.f_2;
import cloud.internal.app.base.util.DownloadHelper;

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
    f_2.m(this);
    getWindow().setDimAmount(0.6f);
    setCancelable(false);
    TextView tvRetry = findViewById(R.id.tv_retry);
    tvRetry.setOnClickListener(this);
  }

  public void show() {
    DownloadHelper.reset();
    super.show();
    a0 spUtils = a0.c();
    int retryCount = spUtils.f("sp_downloaded_verify_fail_retry_count", 0);
    spUtils.j("sp_downloaded_verify_fail_retry_count", ++retryCount);

  }

  @Override
  public void dismiss() {
    super.dismiss();
    f_2.p(this);
  }

  public abstract void onRetry();

  @Override
  public void onClick(View v) {
    MicroApp.getInstance().deleteApkFile();
    onRetry();
    dismiss();
  }
}
