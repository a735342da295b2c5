package com.netease.android.extension.ext;

import com.netease.android.extension.func.NFunc1R;

import java.util.concurrent.ConcurrentMap;

public class MapExt {
    /**
     * Returns the value for key, creating and storing it first when absent; a concurrent creator
     * loses to the value already stored.
     */
    public static <K, V> V computeIfAbsent(ConcurrentMap<K, V> map, K key, NFunc1R<K, V> creator) {
        V value = map.get(key);
        if (value == null) {
            V created = creator.call(key);
            value = map.putIfAbsent(key, created);
            if (value == null) {
                value = created;
            }
        }
        return value;
    }
}
