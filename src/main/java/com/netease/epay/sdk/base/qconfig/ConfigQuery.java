package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's remote config items by name, as the config answer gave them.
 */
public class ConfigQuery {
    private static final ConfigQuery instance = new ConfigQuery();
    private final Map<String, JSONObject> configs = new HashMap<>();

    public static ConfigQuery getInstance() {
        return instance;
    }

    /** Takes the items of a config answer: each key an item name, each value its JSON. */
    public synchronized void update(JSONObject answer) {
        if (answer == null) {
            return;
        }
        java.util.Iterator<String> keys = answer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject value = answer.optJSONObject(key);
            if (value != null) {
                configs.put(key, value);
            }
        }
    }

    public synchronized JSONObject query(String name) {
        return configs.get(name);
    }

    /** Fills the item from its JSON when the config has it, and returns it. */
    public <T extends IConfigFromJson> T queryCfg(String name, T cfg) {
        JSONObject json = query(name);
        if (json != null) {
            cfg.json(json);
        }
        return cfg;
    }
}
