/*
 * Key and value strings saved under keys "0" and "1". PairListConfig items and CommonConfig's
 * country codes use this type.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

// 用于list里传递KV的形式
public class StringPair extends BaseRecord {

    public String key;
    public String value;

    public StringPair() {
    }

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", key);
        putString(map, "1", value);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        key = getString(map, "0");
        value = getString(map, "1");
    }
}
