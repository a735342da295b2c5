package com.netease.cc.kv;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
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
    @RealObject
    private MMKV self;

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

    @Implementation
    protected boolean encode(String key, String value) {
        values.put(key, value);
        return true;
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected boolean encode(String key, int value) {
        values.put(key, value);
        return true;
    }

    @Implementation
    protected int decodeInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Implementation
    protected void clearAll() {
        values.clear();
    }

    @Implementation
    protected String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    @Implementation
    protected SharedPreferences.Editor putString(String key, String value) {
        values.put(key, value);
        return (SharedPreferences.Editor) self;
    }

    @Implementation
    protected SharedPreferences.Editor edit() {
        return (SharedPreferences.Editor) self;
    }

    @Implementation
    protected boolean commit() {
        return true;
    }

    @Resetter
    public static void reset() {
        stores.clear();
    }
}
