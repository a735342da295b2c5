/*
 * Lazily creates one process-wide wrapper over a private SharedPreferences file and exposes typed
 * put and get calls. Each put goes through apply, so the value is readable in memory at once while
 * the disk write happens later on a background thread. Absent keys read as fixed defaults: "" for
 * strings, -1 for ints and false for booleans.
 */
package com.ralmevex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's "yike_prefs" file, the one SharedPrefs also writes.
 */
public class SPUtils {

    private static final String SP_NAME = "yike_prefs";
    /**
     * volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile SPUtils sInstance;
    private final SharedPreferences mSp;

    private SPUtils(Context context) {
        // Holding the application context keeps the singleton from keeping an Activity alive.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(YiKeUtil.sContext);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SPUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SPUtils.class) {
                if (sInstance == null) {
                    sInstance = new SPUtils(context);
                }
            }
        }
        return sInstance;
    }

    public void put(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public int getInt(String key) {
        // With the -1 default, a stored -1 reads the same as an absent key.
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }
}
