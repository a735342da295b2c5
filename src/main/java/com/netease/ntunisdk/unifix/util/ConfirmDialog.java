package com.netease.ntunisdk.unifix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * The updater's two-button (or one-button) question; the listener hears true for the positive
 * button and false for the negative one.
 */
public class ConfirmDialog {
    public interface ConfirmListener {
        void onResult(boolean positive);
    }

    /** The texts; tip/info and positiveBtn/negativeBtn are the older names of title/message and the button texts. */
    public static class ConfirmDialogBuilder {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public String confirmText;
        public String tip;
        public String info;
        public String positiveBtn;
        public String negativeBtn;
    }

    private final AlertDialog dialog;

    public ConfirmDialog(Context context, ConfirmDialogBuilder b, final ConfirmListener listener) {
        String positive = first(b.positiveText, b.positiveBtn, b.confirmText);
        String negative = first(b.negativeText, b.negativeBtn);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(first(b.title, b.tip))
                .setMessage(first(b.message, b.info))
                .setCancelable(false)
                .setPositiveButton(positive, (d, w) -> listener.onResult(true));
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (d, w) -> listener.onResult(false));
        }
        dialog = builder.create();
    }

    private static String first(String... texts) {
        for (String t : texts) {
            if (!TextUtils.isEmpty(t)) {
                return t;
            }
        }
        return null;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
