/*
 * Gives read access to the online JSON table store, by key through getValue or as
 * SharedPreferences through getSharedPref, both over the same ID.
 */
package com.netease.cc.common.config;

import android.content.SharedPreferences;

import meltefen.CcUtils;

import com.netease.cc.kv.KVBaseConfig;

public class JsonTableConfig extends KVBaseConfig {

    public static final String ID = "online_data_json_table";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return CcUtils.getMmkvPreferences(ID);
    }

    /**
     * Missing keys come back as "", so callers cannot tell an absent key from an empty stored
     * value.
     */
    public static final String getValue(String key) {
        return KVBaseConfig.getString(ID, key, "");
    }

}
