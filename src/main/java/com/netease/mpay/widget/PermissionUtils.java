package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks of the SDK.
 */
public class PermissionUtils {

    /**
     * Whether the app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
