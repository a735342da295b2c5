/*
 * Describes one match rule, a key plus a parameter map, stored side by side in one map. matches
 * reports whether a given key and map equal the stored ones, where two nulls count as equal and
 * null never equals non-null.
 */
package com.netease.mpay.config.model;

import java.util.HashMap;
import java.util.Map;

public class ParamMatchPayload extends BaseRecord {
    public String key;
    public HashMap<String, String> params;

    private boolean valueEquals(String v0, String v1) {
        if(v0 == null || v1 == null) {
            return v0 == v1;
        }
        return v0.equals(v1);
    }

    private boolean mapEquals(HashMap<String, String> m0, HashMap<String, String> m1) {
        if(m0 == null || m1 == null) {
            return m0 == m1;
        }

        // Equal sizes plus every m0 entry matching in m1 make the maps equal; for example, {a=1}
        // against {a=1, b=2} fails here on size.
        if(m0.size() != m1.size()) {
            return false;
        }

        for(Map.Entry<String, String> entry : m0.entrySet()) {
            // A null value in m0 matches a key that is absent from m1 or mapped to null there.
            if (!valueEquals(entry.getValue(), m1.get(entry.getKey()))) {
                return false;
            }
        }

        return true;
    }

    @Override
    void save(HashMap<String, String> dest) {
        putAll(dest, params);
        putString(dest, "", key);
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams params) {
        key = getString(src, "");
        this.params = src;
    }

    public boolean matches(String key, HashMap<String, String> params) {
        return valueEquals(key, this.key)
                && mapEquals(params, this.params);
    }
}
