package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's remote config items by name, as the config answer gave them.
 */
public class ConfigQuery {
    private static final ConfigQuery instance = new ConfigQuery();
    private final Map<String, Object> configs = new HashMap<>();

    public static ConfigQuery getInstance() {
        return instance;
    }

    /** Takes the items of a config answer: each key an item name, each value its JSON or text. */
    public synchronized void update(JSONObject answer) {
        if (answer == null) {
            return;
        }
        java.util.Iterator<String> keys = answer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = answer.opt(key);
            if (value != null) {
                configs.put(key, value);
            }
        }
    }

    /** The item's value as text (a switch such as "OFF", or the item's JSON); null when absent. */
    public synchronized String query(String name) {
        Object value = configs.get(name);
        return value == null ? null : value.toString();
    }

    /** Fills the item from its JSON when the config has it, and returns it. */
    public <T extends IConfigFromJson> T queryCfg(String name, T cfg) {
        Object json;
        synchronized (this) {
            json = configs.get(name);
        }
        if (json instanceof JSONObject) {
            cfg.json((JSONObject) json);
        }
        return cfg;
    }
}
