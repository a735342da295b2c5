/*
 * Shows a non-cancelable dialog whose tag-parsed message can hold real-name links. It has a
 * confirm and a cancel button, and each one dismisses the dialog before calling its listener. The
 * static show entry fills only the confirm side, using a text from the plugin manager, so the
 * cancel button and the divider stay hidden. When the dialog cannot be shown, display still calls
 * a listener so the caller's flow continues.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.R;

/**
 * 带取消按钮的通用弹框
 */
public final class TwoButtonDialog {
    private final Activity activity;

    private final String message;

    private final NtSdkTagParser.OnSpanClickListener spanListener;

    private final String confirmText;

    private final View.OnClickListener confirmListener;

    private final String cancelText;

    private final View.OnClickListener cancelListener;

    private TwoButtonDialog(Activity activity, String message, NtSdkTagParser.OnSpanClickListener spanListener, String confirmText, View.OnClickListener confirmListener) {
        this.activity = activity;
        this.message = message;
        this.spanListener = spanListener;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelText = null;
        this.cancelListener = null;
    }


    /**
     * Falls back without a dialog when the activity is dead, the message is empty or neither
     * button has text. It prefers confirmListener over cancelListener, so listeners must accept a
     * null view here.
     */
    private void display() {
        if (AasUtils.isActivityDead(activity) || TextUtils.isEmpty(message)
                || (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText))) {
            if (confirmListener != null) {
                confirmListener.onClick(null);
            } else if (cancelListener != null) {
                cancelListener.onClick(null);
            }
            return;
        }
        final Dialog dialog = new SafeDialog(activity, R.style.NoahGameAAS_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // requestFeature must come before setContentView, because Android rejects feature requests
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.noah_game__aas_dialog);
        dialog.show();
        // Back presses cannot dismiss the dialog, so only a button closes it.
        dialog.setCancelable(false);
        TextView msg = dialog.findViewById(R.id.noah_game__aas_alert_message);
        // Lets long messages scroll inside the text view.
        msg.setMovementMethod(new ScrollingMovementMethod());
        // Real-name and URS link taps are forwarded to spanListener when present. FF rule links
        // are ignored.
        NtSdkTagParser.RichTextView textView = new NtSdkTagParser.RichTextView(msg, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onRealnameClicked() {
                if (spanListener != null) {
                    spanListener.onRealnameClicked();
                }
            }

            @Override
            public void onUrsRealnameClicked(String token) {
                if (spanListener != null) {
                    spanListener.onUrsRealnameClicked(token);
                }
            }

            @Override
            public void onFFRulesClicked(String rule) {

            }
        });
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(message), NtSdkColorReplaceFactory.replace2H22(activity), textView);
        final Button confirm = dialog.findViewById(R.id.noah_game__aas_confirm);
        final Button cancel = dialog.findViewById(R.id.noah_game__aas_cancel);
        final View divider = dialog.findViewById(R.id.noah_game__aas_btn_divider);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            confirm.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            cancel.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
        }
        // An empty label hides that button and the divider, so a single button shows without a
        // separator.
        if (TextUtils.isEmpty(confirmText)) {
            confirm.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            confirm.setText(confirmText);
            confirm.setOnClickListener(new ActionClickListener() {
                @Override
                void onActionClick(View v) {
                    // Dismisses before notifying, so a listener that opens another dialog finds
                    // this one already closed.
                    dialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new ActionClickListener() {
                @Override
                void onActionClick(View v) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * 显示带【我知道了】按钮的弹框
     */
    public static void show(Activity activity, String message, NtSdkTagParser.OnSpanClickListener spanListener, View.OnClickListener confirmListener) {
        // display runs at once on the calling thread, which must be able to create and show a
        // Dialog, normally the UI thread.
        String confirmText = AntiAddictionPlugin.getPluginManager().getString(activity, R.string.noah_game__aas_i_know);
        TwoButtonDialog alert = new TwoButtonDialog(activity, message, spanListener, confirmText, confirmListener);
        alert.display();
    }
}
