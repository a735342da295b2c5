/*
 * A base for full-screen, borderless dialogs. It builds the window and finds the button views in
 * its constructor. Subclasses supply the middle content through onCreateContentView and fill it
 * through onBindContentView. Callers store button texts and listeners through the setters, then
 * call show(), which binds the content, picks which buttons to reveal and shows the dialog. Button
 * clicks are routed through onClick to the stored listeners and then dismiss the dialog unless
 * setNoDismiss(true) was called. Dismissal is forwarded to an optional external listener.
 */
package com.telderex.micro.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.config.PreferenceConfigCenter;

import java.util.Objects;

public abstract class VrBaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * When true, button clicks still run their listeners but leave the dialog open.
     */
    private boolean isNoDismiss;

    private Context mContext;

    private CharSequence mConfirmText;

    private DialogInterface.OnClickListener mConfirmListener;

    private DialogInterface.OnClickListener mNegativeListener;

    private CharSequence mNegativeText;

    private DialogInterface.OnClickListener mPositiveListener;

    private CharSequence mPositiveText;

    private CharSequence mMiddleText;

    private DialogInterface.OnClickListener mMiddleListener;


    private TextView mNegativeButton;
    private TextView mPositiveButton;
    private TextView mConfirmButton;
    private View mButtonDivider;

    private TextView mMiddleButton;
    private View mMiddleDivider;

    private DialogInterface.OnDismissListener mOnDismissListener;

    protected Dialog mDialog;

    protected View mDecorView;

    private ViewGroup mContentViewContainer;

    private View mContentView;

    public VrBaseDialog(Context context) {
        this(context, 0);
    }

    /**
     * A windowType of 0 keeps the dialog's default window type; any other value is passed to
     * Window.setType.
     */
    public VrBaseDialog(Context context, int windowType) {
        mContext = context;
        mDialog = new Dialog(context);
        // Android requires requestFeature to run before setContentView, or it throws, so this
        // ordering must be kept.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable together with a dim amount of 0 gives a transparent background
        // with nothing dimmed behind the dialog.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.getWindow().setDimAmount(0f);
        // Neither outside touches nor back can close the dialog; only dismiss() or a button click
        // does.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.yike_dialog_base_layout);
        mDialog.setOnDismissListener(this);

        Window window = mDialog.getWindow();
        if (windowType != 0) {
            window.setType(windowType);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setDialogTheme(mDialog);

        mDecorView = Objects.requireNonNull(mDialog.getWindow()).getDecorView();
        mContentViewContainer = mDecorView.findViewById(R.id.contentView);
        // This abstract call runs inside the base constructor, before the subclass's field
        // initializers and constructor body, so implementations must not depend on their own
        // fields here.
        mContentView = onCreateContentView(mContentViewContainer);

        mNegativeButton = mDecorView.findViewById(R.id.first);
        mPositiveButton = mDecorView.findViewById(R.id.second);
        // The theme colour is applied to this one drawable instance, which is then set as the
        // background of both the positive and middle buttons.
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.yike_ic_common_btn_normal);
        drawable.setColor(PreferenceConfigCenter.getThemeColor(getContext()));
        mPositiveButton.setBackground(drawable);

        // Confirm is the same view as positive (R.id.second), so a confirm setup and a
        // positive/negative setup share that button.
        mConfirmButton = mPositiveButton;

        mButtonDivider = mDecorView.findViewById(R.id.button_divider);

        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);

        mMiddleButton = mDecorView.findViewById(R.id.middle);
        mMiddleButton.setBackground(drawable);
        mMiddleDivider = mDecorView.findViewById(R.id.middle_divider);

        mMiddleButton.setOnClickListener(this);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 设置悬浮窗口按钮
     */
    public void setConfirmButton(CharSequence confirmText, DialogInterface.OnClickListener listener) {
        mConfirmText = confirmText;
        mConfirmListener = listener;
    }

    /**
     * 设置悬浮窗口按钮
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeListener = listener;
        mNegativeText = text;
    }

    /**
     * 设置悬浮窗口按钮
     */
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        mPositiveText = text;
    }


    /**
     * 设置悬浮窗口按钮
     */
    public void setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mMiddleText = text;
        mMiddleListener = listener;
    }

    /**
     * 创建contentView的布局
     */
    protected abstract View onCreateContentView(ViewGroup root);

    /**
     * 在contentView中绑定数据
     */
    protected abstract void onBindContentView(View contentView);

    /**
     * 设置按钮layout的高度
     */
    protected void setActionBarHeight(int height) {
        // The lookup is repeated because setLayoutParams must be called for the new height to take
        // effect.
        ViewGroup.LayoutParams buttonLayoutParams = mDecorView.findViewById(R.id.button_bar).getLayoutParams();
        buttonLayoutParams.height = height;
        mDecorView.findViewById(R.id.button_bar).setLayoutParams(buttonLayoutParams);
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Requires an Activity context. The cast fails for any other Context. When the activity is
        // finishing or destroyed, the method returns without binding or showing anything.
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
            return;
        }
        onBindContentView(mContentView);
        // Confirm text takes priority. The positive/negative pair is revealed only when both texts
        // are non-empty. For example, positive "OK" with an empty negative reveals neither button
        // here.
        if (!TextUtils.isEmpty(mConfirmText)) {
            mConfirmButton.setVisibility(View.VISIBLE);
            mConfirmButton.setText(mConfirmText);
        } else if (!TextUtils.isEmpty(mPositiveText) && !TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mButtonDivider.setVisibility(View.GONE);
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(mNegativeText);
            mPositiveButton.setText(mPositiveText);
        }

        if (!TextUtils.isEmpty(mMiddleText)) {
            mMiddleButton.setVisibility(View.VISIBLE);
            mMiddleDivider.setVisibility(View.GONE);
            mMiddleButton.setText(mMiddleText);
        }

        if (null != mPositiveButton) {
            mPositiveButton.requestFocus();
        }
        // Calling show() on a dialog that is already visible refreshes the texts and content
        // without showing it again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both the confirm and the positive listener fire for R.id.second, in that order, as
        // BUTTON_NEUTRAL then BUTTON_POSITIVE. Dismissal happens after the listeners run.
        int id = v.getId();
        if (id == R.id.first) {
            if (null != mNegativeListener) {
                mNegativeListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
            }
            if (!isNoDismiss) {
                dismiss();
            }
        } else if (id == R.id.second) {
            if (null != mConfirmListener) {
                mConfirmListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
            }
            if (null != mPositiveListener) {
                mPositiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
            }
            if (!isNoDismiss) {
                dismiss();
            }
        } else if (id == R.id.middle) {
            if (null != mMiddleListener) {
                mMiddleListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
            }

            if (!isNoDismiss) {
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != mOnDismissListener) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setNoDismiss(boolean flag) {
        this.isNoDismiss = flag;
    }

    private void setDialogTheme(Dialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        googlePEdges(dialog.getWindow());
    }

    /**
     * On API 28 and above, lets the window draw into the short-edge display cutout area.
     */
    public static void googlePEdges(android.view.Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //允许内容延伸到刘海区域
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Hides the status bar and navigation bar. The sticky immersive flag lets the bars reappear
     * temporarily on a swipe and hide again.
     */
    public static int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
