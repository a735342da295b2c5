/*
 * Reads and writes values in one private preferences file named "epaysdk", always opened through
 * the application context. A null context makes reads return the given default and writes do
 * nothing.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own saved settings.
 */
public class SharedPreferencesUtil {
    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any Activity or Service context reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences("epaysdk", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return context == null ? def : prefs(context).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            // apply() updates memory at once and writes to disk in the background, so a read right
            // after sees the new value.
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    public static int readInt(Context context, String key, int def) {
        return context == null ? def : prefs(context).getInt(key, def);
    }

    public static String readString(Context context, String key, String def) {
        return context == null ? def : prefs(context).getString(key, def);
    }

    public static void writeString(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }
}
