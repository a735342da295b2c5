/*
 * Shows a modal privacy-consent dialog whose message view is filled in by the listener, then
 * reports the user's choice. The dialog cannot be cancelled, so the choice comes through its two
 * buttons. Each button dismisses the dialog if it is still showing and then calls onAgree or
 * onRefuse.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.widget.SafeClickListener;

public class PrivacyConfirmDialog {
    private final Activity activity;
    private final PrivacyDialogListener listener;

    public interface PrivacyDialogListener {
        void bindMessageView(TextView view);

        void onAgree();

        void onRefuse();
    }

    public PrivacyConfirmDialog(Activity activity, PrivacyDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_login_privacy_dialog);

        TextView messageView = dialog.findViewById(R.id.netease_mpay__alert_message);
        // Clears the highlight colour that a pressed clickable span would otherwise show in the
        // message.
        messageView.setHighlightColor(Color.TRANSPARENT);
        // The listener supplies the text and any clickable spans; the dialog sets none of its own.
        listener.bindMessageView(messageView);

        final Button btnAgree = dialog.findViewById(R.id.netease_mpay__alert_positive);
        btnAgree.setText(R.string.netease_mpay__agree_and_login);
        btnAgree.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The isShowing check avoids dismissing a dialog that is already gone; the dialog
                // is closed before onAgree runs.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                listener.onAgree();
            }
        }.enableCustomListener());

        final Button btnRefuse = dialog.findViewById(R.id.netease_mpay__alert_negative);
        btnRefuse.setText(R.string.netease_mpay__refuse);
        btnRefuse.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Same order as the agree button: dismiss first, then notify the listener.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                listener.onRefuse();
            }
        }.enableCustomListener());
        dialog.show();
    }
}
