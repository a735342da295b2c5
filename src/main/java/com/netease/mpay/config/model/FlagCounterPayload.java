/*
 * Records an enabled flag, a last time and a count under keys "0" to "2"; copy is a plain clone
 * because every field is a primitive.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;

public class FlagCounterPayload extends ConfigBase {
    public boolean enabled = false;
    public long lastTime = -1L;
    public long count = 0L;

    public FlagCounterPayload copyFlags() {
        return (FlagCounterPayload) cloneConfig();
    }

    @Override
    void save(HashMap<String, String> dest) {
        putBoolean(dest, "0", enabled);
        putLong(dest, "1", lastTime);
        putLong(dest, "2", count);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams loadParams) {
        enabled = getBoolean(src, "0");
        // Missing entries fall back to the same defaults as the field initialisers: -1 for
        // lastTime and 0 for count.
        lastTime = getLong(src, "1", -1L);
        count = getLong(src, "2", 0L);
    }

    @Override
    public ConfigBase copy() {
        return copyFlags();
    }
}
