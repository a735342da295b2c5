/*
 * Wraps one string value, saved and loaded under key "0" with no fallback.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

public class StringConfig extends BaseRecord {

    public String value;

    public StringConfig() {
    }

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", value);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        value = getString(map, "0");
    }
}
