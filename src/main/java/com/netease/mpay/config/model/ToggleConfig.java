/*
 * Keeps named feature toggles, each with active, enabled and version, in a map persisted with
 * putMap and getRecordMap. mergeFrom folds in another config's toggles through storeToggle, which
 * keeps the existing active state unless the incoming version is newer. copyConfig deep-copies
 * every toggle so the copy can be edited alone. disableToggle clears only active and leaves
 * enabled as it is.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToggleConfig extends ConfigBase {

    public static class Toggle extends ConfigBase {
        // 特性是否已激活（已拉取了开关信息）
        public boolean active;

        // 特性是否启用
        public boolean enabled;

        // 版本
        public long version;

        /**
         * load fills an instance made by this constructor: inactive, enabled, version -1.
         */
        public Toggle() {
            active = false;
            enabled = true;
            version = -1;
        }

        /**
         * Any non-null JSON marks the toggle active; a missing "enabled" reads as false and a
         * missing "version" as 0. With null JSON all three fields keep Java defaults (false,
         * false, 0), unlike the no-arg constructor.
         */
        public Toggle(JSONObject json) {
            if (json != null) {
                active = true;
                enabled = json.optBoolean("enabled");
                version = json.optLong("version");
            }
        }

        public Toggle copyToggle() {
            return (Toggle) cloneConfig();
        }

        @Override
        void save(HashMap<String, String> map) {
            putBoolean(map, "1", active);
            putBoolean(map, "2", enabled);
            putLong(map, "3", version);
        }

        @Override
        void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
            active = getBoolean(map, "1");
            enabled = getBoolean(map, "2");
            // A missing key reads as 0 here, not the -1 set by the no-arg constructor.
            version = optLong(map, "3", 0L);
        }

        @Override
        public ConfigBase copy() {
            return copyToggle();
        }
    }

    public HashMap<String, Toggle> toggles = new HashMap<>();

    // 已有的同名开关版本不低于新开关时，沿用其激活状态
    private void storeToggle(String field, Toggle toggle) {
        // For example, if the existing toggle has version 5 and is inactive, an incoming toggle
        // with version 5 that is active is stored as inactive, while one with version 6 keeps its
        // own state. The incoming object itself is changed and stored. Null toggles and empty
        // names are ignored.
        if (toggle != null && !TextUtils.isEmpty(field)) {
            Toggle cur = toggles.get(field);
            if (cur != null) {
                if (cur.version >= toggle.version) {
                    toggle.active = cur.active;
                }
            }
            toggles.put(field, toggle);
        }
    }

    public Toggle getToggle(String field) {
        if (toggles != null) {
            return toggles.get(field);
        } else {
            return null;
        }
    }

    public ToggleConfig copyConfig() {
        ToggleConfig copy = (ToggleConfig) cloneConfig();
        if (copy != null) {
            if (toggles != null) {
                copy.toggles = new HashMap<>();
                for (Map.Entry<String, Toggle> e : toggles.entrySet()) {
                    if (e != null) {
                        Toggle t = e.getValue();
                        copy.toggles.put(e.getKey(), t != null ? t.copyToggle() : null);
                    }
                }
            } else {
                copy.toggles = null;
            }
        }
        return copy;
    }

    public void mergeFrom(ToggleConfig config) {
        // Does nothing when this config's map is null or config is null.
        if (toggles != null && config != null) {
            if (config.toggles != null) {
                for (Map.Entry<String, Toggle> e : config.toggles.entrySet()) {
                    storeToggle(e.getKey(), e.getValue());
                }
            }
        }
    }

    @Override
    void save(HashMap<String, String> map) {
        putMap(map, toggles, ListKind.DEFAULT);
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        toggles = getRecordMap(map, ListKind.DEFAULT, new ConfigLoader<Toggle>() {
            @Override
            public Toggle create(ConfigLoader.LoadParams params) {
                return new ToggleConfig.Toggle();
            }
        }, params);
    }

    @Override
    public ConfigBase copy() {
        return copyConfig();
    }

    public void disableToggle(String key) {
        Toggle toggle = getToggle(key);
        if (toggle != null) {
            toggle.active = false;
        }
    }
}
