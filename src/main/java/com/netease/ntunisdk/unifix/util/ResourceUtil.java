package com.netease.ntunisdk.unifix.util;

import android.content.Context;

/**
 * Resources of the updater looked up by name, so the strings and layouts can be overlaid by the
 * game.
 */
public class ResourceUtil {
    public static int getResourceId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // framework resources such as ic_dialog_info
            id = context.getResources().getIdentifier(name, type, "android");
        }
        return id;
    }

    public static int getResId(Context context, String name, String type) {
        return getResourceId(context, name, type);
    }

    /** The string named name, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
