package com.netease.mpay.config.model;

import java.util.HashMap;

/**
 * What the SDK keeps per game about the guest account's user centre: whether the guest has paid
 * an order (set by the checkout once a guest's payment went through or may have).
 */
public class AccountCenterConfig extends ConfigBase {
    public boolean hasPaid = false;

    @Override
    void save(HashMap<String, String> dest) {
        putBoolean(dest, "0", hasPaid);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams loadParams) {
        hasPaid = getBoolean(src, "0");
    }

    @Override
    public ConfigBase copy() {
        return cloneConfig();
    }
}
