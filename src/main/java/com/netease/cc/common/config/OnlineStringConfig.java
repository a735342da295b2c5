/*
 * Owns the online string store name and can only wipe it.
 */
package com.netease.cc.common.config;

import com.netease.cc.kv.KVBaseConfig;

public class OnlineStringConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.online_string";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

}
