/*
 * Copies plain text to the system clipboard, using ClipData on Honeycomb and later and the older
 * text clipboard below that. Both paths report true.
 */
package com.netease.mpay.widget;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtils {

    @SuppressWarnings("deprecation")
    public static boolean copyText(Context context, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return copyTextModern(context, text);
        }
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        return true;
    }

    /**
     * Lives in its own method so the API 11 clipboard classes are only reached on Honeycomb or
     * later.
     */
    @TargetApi(11)
    private static boolean copyTextModern(Context context, String text) {
        ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

}
