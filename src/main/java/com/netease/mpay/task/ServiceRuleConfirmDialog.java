/*
 * Shows a non-cancellable consent dialog whose message is the privacy-agreed text followed by a
 * clickable service-rule link, and reports the user's choice to the listener. Tapping the link
 * calls onServiceRuleClick and leaves the dialog open. Each button dismisses the dialog if it is
 * still showing and then calls onAgree or onRefuse.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.widget.SpanUtils;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class ServiceRuleConfirmDialog {

    private final Activity activity;
    private final ServiceRuleDialogListener listener;

    public interface ServiceRuleDialogListener {
        void onServiceRuleClick();

        void onAgree();

        void onRefuse();
    }

    public ServiceRuleConfirmDialog(Activity activity, ServiceRuleDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_service_rule_dialog);

        TextView messageView = dialog.findViewById(R.id.netease_mpay__alert_message);
        // Clears the highlight colour that a pressed link span would otherwise show.
        messageView.setHighlightColor(Color.TRANSPARENT);

        StringBuilder text = new StringBuilder(PluginHelper.getString(activity, R.string.netease_mpay__privacy_agreed));

        // Both offsets come from the builder, so the span covers the link text whatever the length
        // of the localized strings. Example: a 10-character lead text and a 4-character link text
        // give a span from 10 to 14.
        int textStart = text.length();
        text.append(PluginHelper.getString(activity, R.string.netease_mpay__service_rule_text));
        int textEnd = text.length();

        SpanUtils.Span linkSpan = new SpanUtils.Span(textStart, textEnd,
                UiUtils.resolveColor(activity, R.color.netease_mpay__font_h5, true),
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        listener.onServiceRuleClick();
                    }
                });
        // The span is applied to the combined string, so the offsets above must be computed on the
        // same text passed here.
        SpanUtils.setClickableText(messageView, text.toString(), linkSpan);

        final Button btnAgree = dialog.findViewById(R.id.netease_mpay__alert_positive);
        btnAgree.setText(R.string.netease_mpay__agree);
        btnAgree.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (dialog.isShowing()) {
                    // The dialog is dismissed before the listener runs, so onAgree sees it already
                    // closed.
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
                if (dialog.isShowing()) {
                    // Same order as the agree button: dismiss first, then call onRefuse.
                    dialog.dismiss();
                }

                listener.onRefuse();
            }
        }.enableCustomListener());
        dialog.show();
    }

}
