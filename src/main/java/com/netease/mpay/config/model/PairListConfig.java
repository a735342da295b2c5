/*
 * A title plus a list of StringPair items, saved under keys "0" and "1". load rebuilds each item
 * as a fresh StringPair through an anonymous ConfigLoader. AccountConfigMap keeps one of these per
 * locale tag.
 */
package com.netease.mpay.config.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PairListConfig extends BaseRecord {

    public String title;
    public ArrayList<StringPair> items;

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", title);
        putList(map, "1", items, ListKind.ALTERNATE);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        title = getString(map, "0");
        items = getRecordList(map, "1", ListKind.ALTERNATE, new ConfigLoader<StringPair>() {
            @Override
            public StringPair create(ConfigLoader.LoadParams params) {
                return new StringPair();
            }
        }, params);
    }
}
