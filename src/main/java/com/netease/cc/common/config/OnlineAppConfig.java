/*
 * Stores string values fetched as online app settings under ID and reads them back as strings,
 * booleans or ints. Booleans and ints are parsed from the stored string on each read, so writers
 * must store "1"/"0" and decimal digits.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import meltefen.CcUtils;
import meltefen.StringUtil;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;

public class OnlineAppConfig extends KVBaseConfig {

    public static final String TAG = "OnlineAppConfig";

    public static final String ID = "com.netease.cc.config.online_app";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    /**
     * Clears the online data version store first, then this store, so both reset together.
     */
    public static void clearDBValue() {
        OnlineDataConfig.clear();
        clear();
    }

    public static SharedPreferences getSharedPref() {
        return CcUtils.getMmkvPreferences(ID);
    }

    public static void setDBValue(String key, String value) {
        KVBaseConfig.setString(ID, key, value);
    }

    public static String getDBValue(String key) {
        return getDBValue(key, "");
    }

    /**
     * Only the exact string "1" means true: with defValue true and nothing stored the default "1"
     * gives true, while a stored "true" gives false.
     */
    public static boolean getBooleanValue(String key, boolean defValue) {
        return "1".equals(getDBValue(key, defValue ? "1" : "0"));
    }

    public static String getDBValue(String key, String defValue) {
        return KVBaseConfig.getString(ID, key, defValue);
    }

    /**
     * An empty or missing value logs a warning and returns defValue; a non-empty value is handed
     * to parseIntOrDefault with the same defValue.
     */
    public static int getIntValue(String key, int defValue) {
        String value = getDBValue(key);

        if (StringUtil.isNullOrEmpty(value)) {
            Log.w(TAG, StringUtil.formatLocale("getIntValue() key:%s value is empty, and use default:%d", key,
                    defValue), true);
            return defValue;
        }

        return StringUtil.parseIntOrDefault(value, defValue);
    }
}
