/*
 * Keeps one static LoadingDialog shared by all callers: the show and status methods create it,
 * replace it when the requested Context differs from the one it was built with, or update it in
 * place, and then show it if it is not already visible. dismissProgressDialog drops the reference
 * after a successful dismiss, so the next call builds a fresh dialog. The alert methods return a
 * Builder subclass that turns setOnDismissListener into an additive registration, so several
 * listeners all run in the order they were added.
 */
package com.netease.glfacedetect.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.netease.cloud.nos.android.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class DialogMaker {
    /**
     * Holds a Context through the dialog; it is cleared only by dismissProgressDialog, and only
     * when the dialog was showing.
     */
    private static LoadingDialog loadingDialog;
    private static final String TAG = "DialogMaker";

    public static AlertDialog.Builder alert(Context context) {
        return new YXFAlertDialogBuild(context);
    }

    public static AlertDialog.Builder alert(Context context, int themeId) {
        return new YXFAlertDialogBuild(context, themeId);
    }

    /**
     * 显示一个loading dialog
     */
    public static void showLoadingDialog(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context).loading(context, message, cancelable, canceledOnTouchOutside, cancelListener);
        } else if (loadingDialog.getContext() != context) {
            LogUtil.e(TAG, "there is a leaked window here,orign context: " + loadingDialog.getContext() + " now: " + context);
            dismissProgressDialog();
            loadingDialog = new LoadingDialog(context).loading(context, message, cancelable, canceledOnTouchOutside, cancelListener);
            // The replacement dialog gets its cancel flags set again after loading has built it.
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        } else {
            // Reusing the same dialog updates its cancelable settings, listener and message.
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setMessage(message);
        }
        // Only a hidden dialog is shown, so repeated calls update the visible dialog instead of
        // showing it again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 更新loading dialog的提示信息
     */
    public static void updateMsg(String message) {
        // Does nothing when no dialog exists yet.
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * 显示状态呈现
     */
    public static void showStatus(Context context, int statusImg, String text, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context).status(statusImg, text, cancelable, canceledOnTouchOutside, cancelListener);
        } else if (loadingDialog.getContext() != context) {
            LogUtil.e(TAG, "there is a leaked window here,orign context: " + loadingDialog.getContext() + " now: " + context);
            dismissProgressDialog();
            loadingDialog = new LoadingDialog(context).status(statusImg, text, cancelable, canceledOnTouchOutside, cancelListener);
        } else {
            loadingDialog.setStatusImg(statusImg);
            loadingDialog.setStatusText(text);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            loadingDialog.setOnCancelListener(cancelListener);
        }
        // A dialog that is already visible is switched to its status state through switchState
        // instead of being shown again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog.switchState();
        }
    }

    /**
     * 不可以点击外部关闭
     */
    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public static void showLoadingDialog(Context context, String message) {
        showLoadingDialog(context, message, false, false, null);
    }

    public static void showLoadingDialog(Context context, int id) {
        showLoadingDialog(context, context.getString(id), false, false, null);
    }

    public static void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The cancel listener is cleared before dismissing, and the reference becomes null
            // only if dismiss returns normally; exceptions are swallowed. A dialog that is not
            // showing stays referenced.
            loadingDialog.setOnCancelListener(null);
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {

            }
        }
    }

    public static boolean isShowing() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Builder that keeps a list of dismiss listeners and installs one dispatcher that calls each
     * of them.
     */
    private static class YXFAlertDialogBuild extends AlertDialog.Builder {

        private List<DialogInterface.OnDismissListener> onDismissListenerList;

        public YXFAlertDialogBuild(Context context) {
            super(context);
        }

        public YXFAlertDialogBuild(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        @Deprecated
        public YXFAlertDialogBuild setOnDismissListener(DialogInterface.OnDismissListener listener) {
            // Redirected to addOnDismissListener, so repeated calls add listeners instead of
            // replacing the previous one.
            return addOnDismissListener(listener);
        }

        private void hookOnDismissListener() {
            // 依次通知所有已添加的dismiss监听
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                super.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        for (DialogInterface.OnDismissListener listener : onDismissListenerList) {
                            listener.onDismiss(dialog);
                        }
                    }
                });
        }

        public YXFAlertDialogBuild addOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            // The list is created lazily and the dispatcher is installed once, on the first add;
            // later adds only append to the list.
            if (onDismissListenerList == null) {
                onDismissListenerList = new LinkedList<>();
                hookOnDismissListener();
            }
            onDismissListenerList.add(onDismissListener);
            return this;
        }
    }

}
