package com.netease.payconfirm;

import android.app.Dialog;

/**
 * The dialog that asks the user to confirm a pending order.
 */
public interface ConfirmDialogInterface {
    void setDialogContent(String content);

    void setBtnText(String cancelText, String confirmText);

    void setListener(DialogStatusChangedListener listener);

    void show();

    boolean isShowing();

    void dismiss();

    Dialog getDialog();
}
