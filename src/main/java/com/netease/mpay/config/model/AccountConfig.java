package com.netease.mpay.config.model;

import java.util.HashMap;

/**
 * What the device keeps for one account: the game-config time its session was stamped with.
 */
public class AccountConfig extends BaseRecord {
    public long configTime;

    public void setConfigTime(long configTime) {
        this.configTime = configTime;
    }

    @Override
    void save(HashMap<String, String> map) {
        putLong(map, "0", configTime);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        configTime = optLong(map, "0", 0);
    }
}
