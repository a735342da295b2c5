/*
 * Dialog with an optional title, message, cancel button and confirm button, configured through the
 * nested Builder. Builder setters return the builder for chaining, and create passes it to the
 * constructor, which copies each value through Builder's static getters. onCreate inflates the
 * layout, and updateViews hides each part whose text is empty, adjusting margins when there is no
 * title. A button click first dismisses the dialog if that button's dismiss flag is set, then
 * calls its listener if one was given.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.valtetor.cloud.game.R;

/**
 * 说明: 通用对话框
 *
 */
public class CommonDialog extends Dialog
    implements View.OnClickListener {

  public String title;
  public String message;
  public boolean cancelable;

  public boolean dismissOnConfirm;
  /**
   * Builder has no setter for dismissOnCancel, so it stays true unless the public Builder field is
   * changed.
   */
  public boolean dismissOnCancel;


  public String cancelText;
  public String confirmText;
  public CancelListener cancelListener;
  public ConfirmListener confirmListener;

  public TextView cancelButton;
  public TextView confirmButton;
  public TextView messageView;
  public TextView titleView;

  public CommonDialog(Builder builder) {
    super(Builder.getContext(builder), R.style.MicroClientTransparentDialog);
    // Overwritten below by the builder's value, which defaults to false because Builder has no
    // setter for it.
    this.cancelable = true;
    this.title = Builder.getTitle(builder);
    this.message = Builder.getMessage(builder);
    this.cancelText = Builder.getCancelText(builder);
    this.confirmText = Builder.getConfirmText(builder);
    this.cancelable = Builder.isCancelable(builder);
    this.dismissOnConfirm = Builder.isDismissOnConfirm(builder);
    this.dismissOnCancel = Builder.isDismissOnCancel(builder);
    this.cancelListener = Builder.getCancelListener(builder);
    this.confirmListener = Builder.getConfirmListener(builder);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.micro_client_dialog_common_layout);
    getWindow().setDimAmount(0.6f);
    updateViews();
  }

  /**
   * 更新视图
   */
  public final void updateViews() {
    cancelButton = findViewById(R.id.cancel_button);
    confirmButton = findViewById(R.id.confirm_button);
    messageView = findViewById(R.id.message_view);
    titleView = findViewById(R.id.title_view);
    View clBtn = findViewById(R.id.cl_btns);
    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    // 设置标题
    if (StringUtils.isEmpty(title)) {
      titleView.setVisibility(View.GONE);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clBtn.getLayoutParams();
      params.topMargin = SizeUtils.dp2px(30.0F);
      params.bottomMargin = SizeUtils.dp2px(30.0F);
      clBtn.setLayoutParams(params);
      params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
      params.topMargin = SizeUtils.dp2px(30.0F);
      messageView.setLayoutParams(params);
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }
    // A null or empty message hides the message view; the same rule applies to each button text.
    if (StringUtils.isEmpty(message)) {
      messageView.setVisibility(View.GONE);
    } else {
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    }
    if (StringUtils.isEmpty(cancelText)) {
      cancelButton.setVisibility(View.GONE);
    } else {
      cancelButton.setText(cancelText);
      cancelButton.setVisibility(View.VISIBLE);
    }
    if (StringUtils.isEmpty(confirmText)) {
      confirmButton.setVisibility(View.GONE);
    } else {
      confirmButton.setText(confirmText);
      confirmButton.setVisibility(View.VISIBLE);
    }
    // Applied after the views are set up, so the back key and outside taps follow the builder's
    // cancelable value.
    setCancelable(cancelable);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.confirm_button) {
      // The dialog is dismissed before the listener runs; with the flag off it stays open and the
      // listener still runs.
      if (dismissOnConfirm) {
        dismiss();
      }
      if (confirmListener != null) {
        confirmListener.onConfirm();
      }
    } else if (v.getId() == R.id.cancel_button) {
      if (dismissOnCancel) {
        dismiss();
      }
      if (cancelListener != null) {
        cancelListener.onCancel();
      }
    }
  }

  /**
   * Holds the values for a CommonDialog; dismissOnConfirm and dismissOnCancel start true,
   * cancelable starts false and every text starts null.
   */
  public static final class Builder {
    public Context context;
    public String title;
    public String message;
    public boolean cancelable;
    public boolean dismissOnConfirm = true;
    public boolean dismissOnCancel = true;
    public String cancelText;
    public String confirmText;
    public CancelListener cancelListener;
    public ConfirmListener confirmListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setDismissOnConfirm(boolean dismissOnConfirm) {
      this.dismissOnConfirm = dismissOnConfirm;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setCancelText(String cancelText) {
      this.cancelText = cancelText;
      return this;
    }

    public Builder setConfirmText(String confirmText) {
      this.confirmText = confirmText;
      return this;
    }

    public Builder setCancelListener(CancelListener cancelListener) {
      this.cancelListener = cancelListener;
      return this;
    }

    public Builder setConfirmListener(ConfirmListener confirmListener) {
      this.confirmListener = confirmListener;
      return this;
    }

    /**
     * Each call builds a new dialog from the builder's current values; showing it triggers
     * onCreate.
     */
    public CommonDialog create() {
      return new CommonDialog(this);
    }

    /**
     * Static accessors that the CommonDialog constructor uses to copy the builder's values.
     */
    public static Context getContext(Builder builder) {
      return builder.context;
    }

    public static String getTitle(Builder builder) {
      return builder.title;
    }

    public static String getMessage(Builder builder) {
      return builder.message;
    }

    public static String getCancelText(Builder builder) {
      return builder.cancelText;
    }

    public static String getConfirmText(Builder builder) {
      return builder.confirmText;
    }

    public static boolean isCancelable(Builder builder) {
      return builder.cancelable;
    }

    public static boolean isDismissOnConfirm(Builder builder) {
      return builder.dismissOnConfirm;
    }

    public static boolean isDismissOnCancel(Builder builder) {
      return builder.dismissOnCancel;
    }

    public static CancelListener getCancelListener(Builder builder) {
      return builder.cancelListener;
    }

    public static ConfirmListener getConfirmListener(Builder builder) {
      return builder.confirmListener;
    }
  }

  /**
   * Called from onClick when the cancel button is pressed, after any dismissal.
   */
  public interface CancelListener {

    void onCancel();
  }

  /**
   * Called from onClick when the confirm button is pressed, after any dismissal.
   */
  public interface ConfirmListener {

    void onConfirm();
  }
}
