/*
 * Carries a text value alongside a free-form string map. On load the whole source map, including
 * its "0" entry, becomes params, and copyWithParams gives the clone its own map.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

public class MapPayload extends ConfigBase {
    public String text;
    public HashMap<String, String> params;

    public MapPayload copyWithParams() {
        MapPayload ret = (MapPayload) super.cloneConfig();
        if(ret != null) {
            ret.params = ConfigBase.copyMap(params);
        }
        return ret;
    }

    @Override
    void save(HashMap<String, String> dest) {
        // params is written first, so text then overwrites any "0" entry left in it.
        putAll(dest, params);
        putString(dest, "0", text);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams loadParams) {
        text = getString(src, "0");
        this.params = src;
    }

    @Override
    public ConfigBase copy() {
        return copyWithParams();
    }
}
