package com.netease.httpdns.util;

import android.content.Context;

import com.netease.httpdns.HttpDnsService;

public class NAppUtil {
    private static volatile String appName;

    /**
     * The app's label, read once the service has a context; empty before that.
     */
    public static String getAppNameLazy() {
        if (appName == null) {
            Context context = HttpDnsService.getInstance().getContext();
            if (context == null) {
                return "";
            }
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            appName = label == null ? "" : label.toString();
        }
        return appName;
    }
}
