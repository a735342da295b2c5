/*
 * A non-cancellable progress dialog with its own layout, whose icon spins without end while the
 * dialog is up. onCreate sets the content, sizes the window to wrap it and finds the icon, then
 * starts the spin. show starts the spin again and dismiss cancels it, so all three share the
 * rotateAnimator field, which holds only the most recently built animator.
 */
package com.valtetor.cloud.game.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetor.cloud.game.R;

/**
 * 功能描述: 自定义加载提示
 */

public class LoadingDialog extends ProgressDialog {

  public ImageView loadingIcon;
  public ObjectAnimator rotateAnimator;

  /**
   * Protected, so only this class, a subclass or code in the same package can construct it.
   */
  protected LoadingDialog(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131296707);
    setupViews();
    // setupViews must run first, since startRotation animates loadingIcon, which is looked up
    // there.
    configureDialog();
  }

  public final void setupViews() {
    setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
    TextView tvMsg = findViewById(2131166898);
    loadingIcon = findViewById(R.id.iv_loading);
  }

  public final void configureDialog() {
    setCancelable(false);
    startRotation();
  }

  public final void startRotation() {
    // A new animator is built on every call, and show() calls this again after onCreate already
    // started one, so the previous animator is cancelled first.
    if (rotateAnimator != null) {
      rotateAnimator.cancel();
    }
    // Rotation runs from 360 down to 0 degrees once per second, so the icon turns
    // counterclockwise; linear timing and infinite repeat keep a steady speed until cancel is
    // called.
    rotateAnimator =
        ObjectAnimator.ofFloat(loadingIcon, "rotation", 360, 0).setDuration(1000);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    rotateAnimator.start();
  }

  @Override
  public void show() {
    super.show();
    startRotation();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    if (rotateAnimator != null) {
      rotateAnimator.cancel();
    }
  }
}
