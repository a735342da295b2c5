/*
 * Stores two strings with secondValue under "0" and firstValue under "1"; load reads the same keys
 * back, so the swapped order survives a round trip.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

public class StringPairPayload extends BaseRecord{
    public String firstValue;
    public String secondValue;

    @Override
    void save(HashMap<String, String> dest) {
        putString(dest, "0", secondValue);
        putString(dest, "1", firstValue);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams params) {
        secondValue = getString(src, "0");
        firstValue = getString(src, "1");
    }
}
