/*
 * Holds a text value and a byte array as one config record, under keys "0" and "1"; copy gives the
 * clone its own byte array instead of sharing it.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

public class BytesPayload extends ConfigBase {
    public String text;
    public byte[] data;

    @Override
    void save(HashMap<String, String> dest) {
        putString(dest, "0", text);
        // A null array writes no "1" entry at all.
        if(data != null) {
            putBytes(dest, "1", data, ListKind.DEFAULT);
        }
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams loadParams) {
        text = getString(src, "0");
        data = getBytes(src, "1");
    }

    @Override
    public ConfigBase copy() {
        BytesPayload ret = (BytesPayload) super.cloneConfig();
        if(ret != null) {
            ret.data = ConfigBase.copyBytes(data);
        }
        return ret;
    }
}
