package com.netease.cc.kv;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MMKV's native store (libmmkv): each id is an in-memory map for the test's run.
 * Use with {@code instrumentedPackages = "com.tencent.mmkv"}.
 */
@Implements(MMKV.class)
public class MmkvHost {
    private static final Map<String, MMKV> stores = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static MMKV mmkvWithID(String id) {
        MMKV store = stores.get(id);
        if (store == null) {
            store = ReflectionHelpers.callConstructor(MMKV.class,
                    ReflectionHelpers.ClassParameter.from(long.class, (long) stores.size() + 1));
            stores.put(id, store);
        }
        return store;
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        values.put(key, value);
        return true;
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Resetter
    public static void reset() {
        stores.clear();
    }
}
