/*
 * Reads the first item of the device clipboard as text; each missing piece along the way (service,
 * clip, item, text) gives an empty string, so callers never get null.
 */
package com.valtetor.cloud.game.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the local clipboard.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    public static String getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // A non-text item, such as a URI, is turned into text rather than skipped.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
