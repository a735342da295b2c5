/*
 * Stores and reads a single boolean reset flag in a private SharedPreferences file, and the flag
 * reads as false until it has been written.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class ResetPrefs {
    private static final String KV_NAME = "uniFixSp4Test";
    private static final String KEY_IS_RESET = "isReset";

    public static boolean isReset(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KV_NAME, Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return sp.getBoolean(KEY_IS_RESET, false);
    }

    /**
     * @return true 写入成功，false 写入失败
     */
    public static boolean setReset(Context context, boolean v) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KV_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_RESET, v);
        // commit writes synchronously and returns whether the write succeeded, so callers learn if
        // the flag persisted.
        return editor.commit();
    }
}
