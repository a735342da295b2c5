/*
 * Reads the active network from ConnectivityManager and reports it three ways: as a connected
 * flag, as a TYPE_ constant, or as a name. All three go through getActiveInfo, which turns a null
 * context or a missing service into null. A network that exists but is not connected counts as
 * none.
 */
package com.ralmevex.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Active network: type 0 none, 1 Wi-Fi, 2 mobile (or other).
 */
public class NetworkUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkTypeActive(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * The active network as a name for reports: "none", "wifi" or the mobile subtype name.
     */
    public static String getNetworkActive(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // The subtype name comes from the platform, for example "LTE"; a null or empty subtype
        // falls back to "mobile".
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.isEmpty() ? "mobile" : subtype;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is deprecated from API 29 but still describes the default network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
