package com.netease.mpay.config.model;

import java.util.HashMap;

/**
 * An account's user-centre notice: set while news waits for it, cleared when the user centre
 * closes.
 */
public class FlagEntry extends ConfigBase {
    public boolean hasNotice;

    /**
     * News waits, so the user centre fetches the account's history ahead.
     */
    public boolean isPending() {
        return hasNotice;
    }

    @Override
    void save(HashMap<String, String> map) {
        putBoolean(map, "0", hasNotice);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        hasNotice = getBoolean(map, "0");
    }

    @Override
    public ConfigBase copy() {
        return cloneConfig();
    }
}
