/*
 * Holds one gift configuration string under its own store, saved and read whole, with "" when
 * nothing is saved.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

public class GiftConfig extends KVBaseConfig {

    public static final String ID = "com.netease.ccrecordlivesdk.giftconfig";

    public static String GIFT_CONFIG = "gift_config";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static String getGiftConfig() {
        return KVBaseConfig.getString(ID, GIFT_CONFIG, "");
    }

    public static void saveGiftConfig(String config) {
        KVBaseConfig.setString(ID, GIFT_CONFIG, config);
    }

    /**
     * Removes only the gift entry, while clear() wipes every entry in the store named by ID.
     */
    public static void clearGiftConfig() {
        KVBaseConfig.remove(ID, GIFT_CONFIG);
    }
}
