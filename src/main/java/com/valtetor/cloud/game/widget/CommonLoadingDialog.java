/*
 * Loading dialog with a progress bar and an optional message, shown centred with nothing dimmed
 * behind it. onCreate sets the layout before setupWindow adjusts the window attributes. The
 * message view is filled in and made visible only when the message is non-empty; otherwise it
 * keeps the layout's default state.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.cloud.game.R;

/**
 * 说明: 通用加载对话框
 *
 */
public class CommonLoadingDialog extends Dialog {

  public String message;
  public TextView messageView;

  public CommonLoadingDialog(Context context, String message) {
    super(context, R.style.LoadingDialog);
    this.message = message;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.micro_client_dialog_common_loading_layout);
    setupWindow();
    ProgressBar progressBar = findViewById(R.id.progress_bar);
    messageView = findViewById(R.id.message_view);
    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
      messageView.setVisibility(View.VISIBLE);
    }
  }

  public final void setupWindow() {
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.gravity = Gravity.CENTER;
    params.dimAmount = 0f;
    params.alpha = 1f;
    // The back key can dismiss the dialog, but a tap outside it cannot.
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    window.setAttributes(params);
  }

  @Override
  public void show() {
    super.show();
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

}
