/*
 * Keeps one PairListConfig per locale tag from the account manager, so getCurrent and setCurrent
 * read and write the entry for whichever tag is active at call time. save and load persist the
 * whole map through the base record helpers.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import com.netease.mpay.ServerConfig;

import java.util.HashMap;

public class AccountConfigMap extends BaseRecord {

    public HashMap<String, PairListConfig> configs = new HashMap<>();

    /**
     * Falls back to "NoSet" both when no account manager exists and when it reports an empty tag,
     * so both cases share one slot in configs.
     */
    public static String currentAccountKey() {
        String key = "NoSet";
        if(ServerConfig.accountManager == null){
            return key;
        }
        key = ServerConfig.accountManager.getLocaleTag();
        if (!TextUtils.isEmpty(key)) {
            return key;
        } else {
            return "NoSet";
        }
    }

    public PairListConfig getCurrent() {
        if (configs != null) {
            return configs.get(currentAccountKey());
        } else {
            return null;
        }
    }

    public void setCurrent(PairListConfig config) {
        // A null config is ignored, so it never removes or blanks the current slot.
        if (config != null) {
            configs.put(currentAccountKey(), config);
        }
    }

    @Override
    void save(HashMap<String, String> map) {
        putMap(map, configs,ListKind.ALTERNATE);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        configs = getRecordMap(map,ListKind.ALTERNATE,new ConfigLoader<PairListConfig>() {

            @Override
            public PairListConfig create(ConfigLoader.LoadParams params) {
                return new PairListConfig();
            }
        },params);
    }
}
