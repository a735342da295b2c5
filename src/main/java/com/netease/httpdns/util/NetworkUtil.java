package com.netease.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.httpdns.HttpDnsService;

public class NetworkUtil {
    public static final String NONE = "NONE";

    /**
     * The kind of the active network ("WIFI", "MOBILE", ...), or NONE when there is none; cached
     * results are kept per network type.
     */
    public static String getNetworkType() {
        Context context = HttpDnsService.getInstance().getContext();
        if (context == null) {
            return NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            String name = info.getTypeName();
            return name == null || name.length() == 0 ? NONE : name;
        } catch (Exception e) {
            S.LOG.e("[NetworkUtil]getNetworkType error", e);
            return NONE;
        }
    }
}
