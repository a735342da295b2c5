/*
 * Shows a non-cancelable dialog with a tagged message, which may contain a realname link, and a
 * confirm button. show builds the dialog, displays it when build returns one, and plays a sound.
 * Clicking the URS realname link in the message calls realnameListener with the message view and
 * leaves the dialog open. The confirm button dismisses the dialog and then calls confirmListener.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagParsers;
import com.netease.mpay.widget.BaseAlertDialog;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.sound.SoundBox;

public class RealnameVerifyDialog {

    private Activity activity;
    private String message;
    /**
     * Optional. When null, the realname link does nothing.
     */
    private View.OnClickListener realnameListener;
    private View.OnClickListener confirmListener;

    public RealnameVerifyDialog(Activity activity, String message, View.OnClickListener realnameListener, View.OnClickListener confirmListener) {
        this.activity = activity;
        this.message = message;
        this.realnameListener = realnameListener;
        this.confirmListener = confirmListener;
    }

    public static void show(Activity activity, String message, View.OnClickListener realnameListener, View.OnClickListener confirmListener) {
        Dialog dialog = new RealnameVerifyDialog(activity, message, realnameListener, confirmListener).build();
        if (dialog != null) {
            dialog.show();
            SoundBox.getInstance().play(2);
        }
    }

    public Dialog build() {
        if (UiUtils.isActivityAlive(activity)) {
            return null;
        }

        final Dialog dialog = new BaseAlertDialog(activity, R.style.NeteaseMpay_AntiAddiction_Window);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        // Back presses and outside taps are ignored, so the confirm button is the way to close the
        // dialog.
        dialog.setCancelable(false);


        final TextView messageView = dialog.findViewById(R.id.netease_mpay__alert_message);
        // The binder routes the message's links to the callbacks below. Only the URS realname
        // callback is handled; the others are empty.
        NtSdkTagParser.ClickableSpanBinder binder = new NtSdkTagParser.ClickableSpanBinder(messageView, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onRealnameClicked() {

            }

            @Override
            public void onUrsRealnameClicked(String url) {
                if (realnameListener != null) {
                    realnameListener.onClick(messageView);
                }
            }
            @Override
            public void onFFRulesClicked(String url) {

            }
        });

        // Unlike the message in CountdownDialog, this text is rendered through the binder, so the
        // span callbacks above apply to it.
        NtSdkTagParser.render(NtSdkTagParser.parse(message), TagParsers.createIgnoringParser(activity), binder);


        Button knowButton = dialog.findViewById(R.id.netease_mpay__i_know);
        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog is dismissed before confirmListener runs, so the listener always sees
                // it already closing.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        return dialog;
    }
}
