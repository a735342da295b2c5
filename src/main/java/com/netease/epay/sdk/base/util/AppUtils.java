package com.netease.epay.sdk.base.util;

import android.content.Context;

/**
 * Facts about the host app.
 */
public class AppUtils {
    /** The host is the wallet app itself (its package, or a wallet SDK demo package). */
    public static boolean isEpayApp(Context context) {
        if (context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        return "com.netease.epay".equals(pkg) || (pkg != null && pkg.contains("com.netease.epaysdk"));
    }
}
