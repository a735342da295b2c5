/*
 * Shows short toasts. Every overload ends in the three-argument show, which ignores a null context
 * or a null or empty message.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages over the SDK's screens; an empty message shows nothing.
 */
public class ToastUtil {
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int msgRes) {
        if (context != null) {
            show(context, context.getString(msgRes));
        }
    }

    public static void show(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding a reference to the calling
        // Activity.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
