/*
 * Two strings saved under keys "0" and "1". copy returns a shallow clone, which shares nothing
 * mutable because both fields are strings.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

public class PairConfig extends ConfigBase {
    public String first = "";
    public String second = "";

    public PairConfig copyPair() {
        return (PairConfig) cloneConfig();
    }

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", first);
        putString(map, "1", second);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        first = getString(map, "0");
        second = getString(map, "1");
    }

    @Override
    public ConfigBase copy() {
        return copyPair();
    }
}
