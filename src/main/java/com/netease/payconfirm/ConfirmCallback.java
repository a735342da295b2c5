package com.netease.payconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.netease.payconfirm.widget.net.NameValuePair;

import java.util.List;

/**
 * The game's side of the confirm SDK, given to ConfirmApi.init. What the game does not override
 * works as is: a plain confirm dialog and toasts.
 */
public abstract class ConfirmCallback {

    /** Parameters every confirm request carries besides the SDK's own. */
    public List<NameValuePair> getCommonParams() {
        return null;
    }

    /** The activity to show the dialog over; null uses the one given to init. */
    public Activity getTopActivity() {
        return null;
    }

    /** In notify-game mode: an order waits; the game calls showPcOrderConfirmAlert when it likes. */
    public void notifyGameEventReached() {
    }

    public void showToast(Activity activity, String message) {
        if (activity != null && message != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }

    public ConfirmDialogInterface obtainConfirmDialog(Activity activity) {
        return new AlertConfirmDialog(activity);
    }

    static final class AlertConfirmDialog implements ConfirmDialogInterface {
        private final AlertDialog dialog;
        private DialogStatusChangedListener listener;

        AlertConfirmDialog(Activity activity) {
            dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        }

        @Override
        public void setDialogContent(String content) {
            dialog.setMessage(content);
        }

        @Override
        public void setBtnText(String cancelText, String confirmText) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, (DialogInterface.OnClickListener) null);
        }

        @Override
        public void setListener(DialogStatusChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void show() {
            dialog.show();
            // The buttons only report the tap: the dialog stays up (a refused confirm can be tried
            // again) until EventManager dismisses it.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (listener != null) listener.onCancel(dialog);
            });
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (listener != null) listener.onConfirm(dialog);
            });
        }

        @Override
        public boolean isShowing() {
            return dialog.isShowing();
        }

        @Override
        public void dismiss() {
            dialog.dismiss();
        }

        @Override
        public Dialog getDialog() {
            return dialog;
        }
    }
}
