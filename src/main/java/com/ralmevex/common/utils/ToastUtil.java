/*
 * Shows toasts by posting the Toast call to AppExecutors.mainThread() instead of making it on the
 * caller's thread.
 */
package com.ralmevex.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String message, int length) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, length).show();
            }
        });
    }

    public static void show(Context context, int messageId, int length) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // The string resource is resolved inside the posted task, not when show is called.
                Toast.makeText(context, context.getString(messageId), length).show();
            }
        });
    }
}
