/*
 * Records a version value per online data set in its own store, keyed by the set name and a
 * version string. The overloads that take a Context ignore it and always use version "0.0.1".
 */
package com.netease.cc.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import meltefen.CcUtils;

import com.netease.cc.kv.KVBaseConfig;

public class OnlineDataConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.online_data";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return CcUtils.getMmkvPreferences(ID);
    }

    public static void setOnlineDataVersion(String dbName, String version, String value) {
        // Key is built from the pattern with dbName then version, so "gift" and "0.0.1" give
        // "online_data_gift_0.0.1".
        KVBaseConfig.setString(ID, KVBaseConfig.formatKey("online_data_%s_%s", dbName, version), value);
    }

    public static String getOnlineDataVersion(String dbName, String version, String def) {
        return KVBaseConfig.getString(ID, KVBaseConfig.formatKey("online_data_%s_%s", dbName, version), def);
    }

    /**
     * mContext is not used; this is setOnlineDataVersion(key, "0.0.1", value).
     */
    public static void setOnlineDataVersion(Context mContext, String key, String value) {
        setOnlineDataVersion(key, "0.0.1", value);
    }

    public static String getOnlineDataVersion(Context mContext, String key) {
        // Resolves to the two-String overload below, so a missing entry returns "".
        return getOnlineDataVersion(key, "0.0.1");
    }

    public static String getOnlineDataVersion(String key, String version) {
        return KVBaseConfig.getString(ID, KVBaseConfig.formatKey("online_data_%s_%s", key, version), "");
    }

    public static void removeOnlineDataVersion(String key, String version) {
        KVBaseConfig.remove(ID, KVBaseConfig.formatKey("online_data_%s_%s", key, version));
    }

}
