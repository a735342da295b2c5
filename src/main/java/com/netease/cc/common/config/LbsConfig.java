/*
 * Caches a location-service result code and IP-info string in their own store. The getters without
 * a default return 0 and "" when nothing is stored, and the remove methods make the next read fall
 * back to those defaults.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import meltefen.CcUtils;

import com.netease.cc.kv.KVBaseConfig;

public class LbsConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.lbsconfig";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return CcUtils.getMmkvPreferences(ID);
    }

    public static void setLbsResult(int result) {
        KVBaseConfig.setInt(ID, "result", result);
    }

    public static int getLbsResult() {
        return KVBaseConfig.getInt(ID, "result", 0);
    }

    /**
     * Lets a caller pass its own default, for example -1, when a stored 0 must be told apart from
     * "never set".
     */
    public static int getLbsResult(int def) {
        return KVBaseConfig.getInt(ID, "result", def);
    }

    public static void removeLbsResult() {
        KVBaseConfig.remove(ID, "result");
    }

    public static void setLbsIpInfo(String lbsipinfo) {
        KVBaseConfig.setString(ID, "ipinfo", lbsipinfo);
    }

    public static String getLbsIpInfo() {
        return KVBaseConfig.getString(ID, "ipinfo", "");
    }

    public static String getLbsIpInfo(String def) {
        return KVBaseConfig.getString(ID, "ipinfo", def);
    }

    public static void removeLbsIpInfo() {
        KVBaseConfig.remove(ID, "ipinfo");
    }
}
