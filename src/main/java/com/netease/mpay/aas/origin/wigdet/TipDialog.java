/*
 * Builds a padded TextView whose message is parsed and rendered by NtSdkTagParser, places it in an
 * AlertDialog with a title and buttons, and shows it at once. The returned handle wraps that same
 * dialog, so setCancelable and show() act on the one already on screen. The two shorter overloads
 * pass a null span listener, which gives the tag links the default listener.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * The anti-addiction copy's tip dialog: a title, a message whose tags become styled, clickable
 * spans, and one or two buttons. show(...) puts it on screen at once; the returned handle lets
 * the caller make it non-cancelable and keep the dialog.
 */
public class TipDialog {
    private final AlertDialog dialog;

    private TipDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static TipDialog show(Activity activity, String title, String message,
                                 String positive, DialogInterface.OnClickListener onPositive) {
        return show(activity, title, message, null, positive, onPositive, null, null);
    }

    public static TipDialog show(Activity activity, String title, String message,
                                 String positive, DialogInterface.OnClickListener onPositive,
                                 String negative, DialogInterface.OnClickListener onNegative) {
        return show(activity, title, message, null, positive, onPositive, negative, onNegative);
    }

    public static TipDialog show(Activity activity, String title, String message,
                                 NtSdkTagParser.OnSpanClickListener spanClickListener,
                                 String positive, DialogInterface.OnClickListener onPositive,
                                 String negative, DialogInterface.OnClickListener onNegative) {
        TextView messageView = new TextView(activity);
        // The 20dp padding converted to pixels; at density 2.0 that is 40px left and right, 20px
        // on top, none below.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding / 2, padding, 0);
        // A null colour replacement makes the tag colours parse directly. A null spanClickListener
        // is replaced by the default inside ClickableSpanBinder.
        NtSdkTagParser.render(NtSdkTagParser.parse(message), null,
                new NtSdkTagParser.ClickableSpanBinder(messageView, spanClickListener));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(messageView)
                .setPositiveButton(positive, onPositive);
        // A negative button is added only when its label is non-null, which gives the one-button
        // form.
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        AlertDialog dialog = builder.create();
        // Shown before returning, so setCancelable on the handle changes a dialog that is already
        // visible.
        dialog.show();
        return new TipDialog(dialog);
    }

    public TipDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Shows the dialog again only if it is not showing, avoiding a second show, and returns the
     * AlertDialog for the caller to keep.
     */
    public Dialog show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
