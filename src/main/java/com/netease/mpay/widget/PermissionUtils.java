package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionActivity2;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.PermissionParams;

import java.util.ArrayList;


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
     * Asks for the permissions the app does not hold yet on the permission screen; when it holds
     * them all, the callback is told at once.
     */
    public static void requestPermissions(Activity activity, String appId, String channel, MpayConfig config,
                                          ArrayList<PermissionItem> items, boolean warningEnabled,
                                          PermissionActivity2.PermissionCallback callback) {
        ArrayList<PermissionItem> missing = new ArrayList<PermissionItem>();
        if (items != null) {
            for (PermissionItem item : items) {
                if (!hasPermission(activity, item.permission)) {
                    missing.add(item);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.PermissionActivity,
                new PermissionParams(new BaseIntentParams.AccountParams(appId, channel, config), missing, warningEnabled, callback));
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
