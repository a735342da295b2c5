/*
 * Process-wide typed key-value store backed by one static Bundle, with a getter and putter per
 * type; the SDK version string is written when the class loads.
 */
package com.telderex.sdk;

import android.os.Bundle;

public class YiKeProperties {

    /**
     * Static and never cleared in this class, so stored values last for the life of the process.
     */
    private static final Bundle sPropertiesHashMap = new Bundle();
    public static final String APK_MD5 = "apkMd5";
    public static final String APK_URL = "apkUrl";
    public static final String RES_URL = "resUrl";
    public static final String RES_MD5 = "resMd5";
    public static final String RES_SIZE = "resSize";
    public static final String YIKE_SDK_VERSION = "yike_sdk_version";
    public static final String LP_SDK_VERSION = "lpsdk_version";

    public static final String KEY_LAUNCH_COUNT = "micro_launch_count";

    // initialize the sdk version.
    static {
        // Same literal as YiKeManager.getVersion; the two must be changed together.
        putString(YIKE_SDK_VERSION, "4.70.0");
    }

    /**
     * Bundle getters return a default for a missing key or a value stored under another type:
     * false, 0, or null for getString. Example: after putInt(KEY_LAUNCH_COUNT, 3), getInt gives 3
     * but getLong gives 0.
     */
    public static boolean getBoolean(String key) {
        return sPropertiesHashMap.getBoolean(key);
    }

    public static double getDouble(String key) {
        return sPropertiesHashMap.getDouble(key);
    }

    public static float getFloat(String key) {
        return sPropertiesHashMap.getFloat(key);
    }

    public static int getInt(String key) {
        return sPropertiesHashMap.getInt(key);
    }

    public static long getLong(String key) {
        return sPropertiesHashMap.getLong(key);
    }

    public static String getString(String key) {
        return sPropertiesHashMap.getString(key);
    }

    public static void putBoolean(String key, boolean value) {
        sPropertiesHashMap.putBoolean(key, value);
    }

    public static void putDouble(String key, double value) {
        sPropertiesHashMap.putDouble(key, value);
    }

    public static void putFloat(String key, float value) {
        sPropertiesHashMap.putFloat(key, value);
    }

    public static void putInt(String key, int value) {
        sPropertiesHashMap.putInt(key, value);
    }

    public static void putLong(String key, long value) {
        sPropertiesHashMap.putLong(key, value);
    }

    public static void putString(String key, String value) {
        sPropertiesHashMap.putString(key, value);
    }

}
