package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.util.Map;

/**
 * Values the unifix channel hands to the hot-fix side at init (the download project id).
 */
public class ShareHotfixConfig {
    public static Map<String, Object> values;

    public static Object get(String key, Object defaultValue) {
        Map<String, Object> map = values;
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value;
    }
}
