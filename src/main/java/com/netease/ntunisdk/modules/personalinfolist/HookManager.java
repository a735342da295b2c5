/*
 * Pass-through wrappers for three platform calls that can reach personal data: starting an
 * activity, querying a content resolver and reading the current Wi-Fi connection info. Each method
 * forwards its arguments unchanged and returns the platform's own result, so every such call goes
 * through one place.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The one door through which the SDKs reach the system calls that touch personal data.
 */
public final class HookManager {
    /**
     * Static-only; the private constructor blocks instances.
     */
    private HookManager() {
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static Cursor queryContentResolver(ContentResolver resolver, Uri uri, String[] projection,
                                              String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        return wifiManager.getConnectionInfo();
    }
}
