/*
 * Builds a short toast of the message prefixed with a check or a cross mark by success; the
 * resource overload resolves the text through the given context first.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The short toast that tells a flow's outcome.
 */
public class ToastResult {
    public static Toast makeToast(Context context, boolean success, int msgRes) {
        return makeToast(context, success, context.getString(msgRes));
    }

    public static Toast makeToast(Context context, boolean success, String msg) {
        return Toast.makeText(context.getApplicationContext(), (success ? "✓ " : "✗ ") + msg, Toast.LENGTH_SHORT);
    }
}
