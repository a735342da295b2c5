package com.netease.mpay.config.model;

import java.util.HashMap;

public class StringPairPayload extends BaseRecord{
    public String firstValue;
    public String secondValue;

    @Override
    void save(HashMap<String, String> dest) {
        putString(dest, "", secondValue);
        putString(dest, "", firstValue);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams params) {
        secondValue = getString(src, "");
        firstValue = getString(src, "");
    }
}
