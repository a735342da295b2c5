/*
 * Stores a list of encoded name and password records under key "0"; on load the anonymous
 * ConfigLoader builds each element as a fresh EncodedPairPayload, which then reads its own
 * entries.
 */
package com.netease.mpay.config.model;

import java.util.ArrayList;
import java.util.HashMap;

public class EncodedListPayload extends BaseRecord {
    public ArrayList<EncodedPairPayload> items;

    @Override
    void save(HashMap<String, String> dest) {
        putList(dest, "0", items, ListKind.DEFAULT);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams loadParams) {
        items = getList(src, "0",
                BaseRecord.ListKind.DEFAULT,
                new ConfigLoader() {
                    @Override
                    public BaseRecord create(ConfigLoader.LoadParams loadParams) {
                        return createItem(loadParams);
                    }

                    public EncodedPairPayload createItem(ConfigLoader.LoadParams loadParams) {
                        return new EncodedPairPayload();
                    }
                },
                loadParams);
    }
}
