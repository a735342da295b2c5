/*
 * Pairs a parameter map with a list of ParamMatchPayload entries stored under key "0". On load
 * each list element is built as a new ParamMatchPayload, and the whole source map becomes params.
 */
package com.netease.mpay.config.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamMatchListPayload extends BaseRecord {
    public HashMap<String, String> params;
    public ArrayList<ParamMatchPayload> matchers = new ArrayList<>();

    @Override
    void save(HashMap<String, String> dest) {
        putAll(dest, params);
        putList(dest, "0", matchers, ListKind.DEFAULT);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams params) {
        matchers = getList(src, "0", ListKind.DEFAULT, new ConfigLoader() {
            @Override
            public BaseRecord create(ConfigLoader.LoadParams loadParams) {
                return new ParamMatchPayload();
            }
        }, params);
        // The kept map still holds the "0" list entry.
        this.params = src;
    }
}
