/*
 * Shows a non-cancelable, centered dialog with a message, a close button and two labeled action
 * buttons, using the layout set in onCreate. showWithButtons must be used to show it: it calls
 * show first so the content view exists, then fills the views and wires each click to the
 * MessageListener and, when setActions supplied a non-empty key, to StatsTracker. Only the close
 * button dismisses the dialog; the two action buttons leave it open, so the listener's code
 * decides what happens next.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;

/**
 * 带关闭按钮的提示框
 * 可手动关闭，有两个按钮，可设置文案
 */
public class ConfirmDialog extends BaseAlertDialog {

    public ConfirmDialog(Activity pluginActivity) {
        super(pluginActivity, PluginHelper.getResourceId(R.style.NeteaseMpay_AlertDialog));
    }

    public interface MessageListener {
        void onPositive();
        void onNegative();
        void onClose();
    }

    public void showWithButtons(String text,
                                 String positiveText,
                                 String negativeText,
                                 final MessageListener listener) {
        // The first show runs onCreate, which sets the content view; the findViewById calls below
        // depend on it having run.
        super.show();

        TextView messageView = findViewById(R.id.netease_mpay__alert_message);
        messageView.setText(text);
        // Long messages scroll inside the message view instead of stretching the dialog.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.netease_mpay__alert_close).setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
                // Close clicks are logged with closeAction under actionKey, after the listener has
                // run.
                if (!TextUtils.isEmpty(actionKey)) {
                    StatsTracker.getInstance().logButtonClick(getContext(), actionKey, closeAction);
                }
                dismiss();
            }
        }).enableCustomListener());

        TextView negativeBtn = findViewById(R.id.netease_mpay__alert_negative);
        TextView positiveBtn = findViewById(R.id.netease_mpay__alert_positive);
        negativeBtn.setText(negativeText);
        positiveBtn.setText(positiveText);
        // Neither action button dismisses the dialog; the listener has to call dismiss itself.
        negativeBtn.setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onNegative();
                }

                if (!TextUtils.isEmpty(actionKey)) {
                    StatsTracker.getInstance().logButtonClick(getContext(), actionKey, negativeAction);
                }
            }
        }).enableCustomListener());
        positiveBtn.setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onPositive();
                }

                if (!TextUtils.isEmpty(actionKey)) {
                    StatsTracker.getInstance().logButtonClick(getContext(), actionKey, positiveAction);
                }
            }
        }).enableCustomListener());
    }

    /**
     * All four stay null until setActions is called, and while actionKey is null or empty no click
     * is logged; they are read at click time, so they can be set after showing.
     */
    private String actionKey;
    private String positiveAction;
    private String negativeAction;
    private String closeAction;

    public void setActions(String actionKey, String positiveAction, String negativeAction, String closeAction) {
        this.actionKey = actionKey;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
        this.closeAction = closeAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel disabled, neither back nor a touch outside closes the dialog, so the close
        // and action buttons are the only exits.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_close);
    }
}
