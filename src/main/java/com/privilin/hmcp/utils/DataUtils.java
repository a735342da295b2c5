/*
 * Keeps one process-wide preferences store for the SDK's long values, created lazily by the first
 * caller.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings (cloud id cache interval and expiry...).
 */
public class DataUtils {

    private static volatile DataUtils sInstance;
    private final SharedPreferences mPreferences;

    private DataUtils(Context context) {
        // The application context is used so that the singleton holds no activity.
        mPreferences = context.getApplicationContext().getSharedPreferences("privilin_hmcp", Context.MODE_PRIVATE);
    }

    public static DataUtils getSharedInstance(Context context) {
        // Double-checked with a volatile field, so only one instance is built and the contexts of
        // later callers are ignored.
        if (sInstance == null) {
            synchronized (DataUtils.class) {
                if (sInstance == null) {
                    sInstance = new DataUtils(context);
                }
            }
        }
        return sInstance;
    }

    public long getPreferences(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void putPreferences(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
