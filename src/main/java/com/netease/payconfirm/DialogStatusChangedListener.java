package com.netease.payconfirm;

import android.app.Dialog;

/**
 * The user's answer in the confirm dialog.
 */
public interface DialogStatusChangedListener {
    void onCancel(Dialog dialog);

    void onConfirm(Dialog dialog);
}
