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

    /**
     * A permission an SDK screen asks for: the message that asks, the warning shown when it is
     * refused, what to do then (action, read by PermissionActivity2) and whether the ask may be
     * dismissed.
     */
    public static class PermissionItem implements java.io.Serializable {
        public final String permission;
        public final int messageRes;
        public final int shortMessageRes;
        public final int action;
        public final boolean cancelable;

        public PermissionItem(String permission, int messageRes, int shortMessageRes, int action) {
            this(permission, messageRes, shortMessageRes, action, false);
        }

        public PermissionItem(String permission, int messageRes, int shortMessageRes, int action, boolean cancelable) {
            this.permission = permission;
            this.messageRes = messageRes;
            this.shortMessageRes = shortMessageRes;
            this.action = action;
            this.cancelable = cancelable;
        }
    }
}
