/*
 * Builds and shows a titled message dialog that cannot be closed with the back key or an outside
 * touch, so the user must pick a button.
 */
package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A plain message dialog of the SDK; it can only be left through its buttons.
 */
public class Alerter {
    private final Context context;

    public Alerter(Context context) {
        this.context = context;
    }

    public AlertDialog showDialog(String title, String msg, String positive,
                                  DialogInterface.OnClickListener positiveListener, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positive, positiveListener);
        // Without a negative label only the positive button appears. The negative button has no
        // listener, so it just closes the dialog.
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        // show() both creates and displays the dialog; the returned AlertDialog lets the caller
        // dismiss it later.
        return builder.show();
    }
}
