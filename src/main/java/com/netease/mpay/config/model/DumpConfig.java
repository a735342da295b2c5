/*
 * Stores a list of StringPairPayload records under the single key "0". Loading rebuilds each item
 * as a fresh StringPairPayload.
 */
package com.netease.mpay.config.model;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public class DumpConfig extends BaseRecord {


    public ArrayList<StringPairPayload> items;

    @Override
    void save(HashMap<String, String> map) {

        // Seeds key "0" with an empty string before putList writes the list there.
        map.put("0","");
        putList(map,"0",items,ListKind.DEFAULT);

        Logger2.log("fillDump config : "+ map.get("0"));
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {

        items = getRecordList(map,"0",ListKind.DEFAULT,new ConfigLoader<StringPairPayload>(){
            @Override
            public StringPairPayload create(ConfigLoader.LoadParams params) {
                return new StringPairPayload();
            }
        },params);
    }
}
