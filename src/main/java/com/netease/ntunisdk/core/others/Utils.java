/*
 * Small runtime checks: whether a permission is granted and whether a class can be loaded.
 */
package com.netease.ntunisdk.core.others;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Utils {
    private Utils() {
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            // Catches Throwable, so a linkage error while loading also answers false.
            return false;
        }
    }
}
