/*
 * Replaces MMKV's native-backed methods with Java ones under Robolectric: the static initializer
 * does nothing, and mmkvWithID hands out one MMKV object per id from a static map. Each object's
 * shadow keeps its values in its own HashMap. All encode and decode overloads go through put and
 * get, and the editor methods return the same object, so SharedPreferences-style and MMKV-style
 * calls see the same values. The @Resetter empties the id map between tests.
 */
package com.netease.ccrlsdk;

import android.content.Context;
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
 * Stand-in for MMKV's native store (libmmkv, loaded through ReLinker): each store id is an
 * in-memory map for the test's run. Use with {@code instrumentedPackages = "com.tencent.mmkv"}.
 */
@Implements(MMKV.class)
public class MmkvStore {
    /**
     * Maps a store id to its MMKV object. Since the values live in that object's shadow, a store
     * keeps its data only while it stays in this map.
     */
    private static final Map<String, MMKV> stores = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    @RealObject
    private MMKV self;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String initialize(Context context, MMKV.LibLoader loader) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV mmkvWithID(String id) {
        MMKV store = stores.get(id);
        if (store == null) {
            // MMKV is built through its constructor that takes a long handle. The handle is the
            // map size plus one, so the first id gets 1 and the second gets 2.
            store = ReflectionHelpers.callConstructor(MMKV.class,
                    ReflectionHelpers.ClassParameter.from(long.class, (long) stores.size() + 1));
            stores.put(id, store);
        }
        return store;
    }

    private boolean put(String key, Object value) {
        values.put(key, value);
        return true;
    }

    /**
     * A missing key and a stored null both give the default. The cast is unchecked, so reading a
     * key as a different type from the one it was written with fails at the caller: encode(k, 5)
     * followed by decodeLong(k, 0) throws ClassCastException, because an Integer is not a Long.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, long value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, float value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, double value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        return get(key, defaultValue);
    }

    @Implementation
    protected int decodeInt(String key, int defaultValue) {
        return get(key, defaultValue);
    }

    @Implementation
    protected long decodeLong(String key, long defaultValue) {
        return get(key, defaultValue);
    }

    @Implementation
    protected float decodeFloat(String key, float defaultValue) {
        return get(key, defaultValue);
    }

    @Implementation
    protected double decodeDouble(String key, double defaultValue) {
        return get(key, defaultValue);
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    @Implementation
    protected String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    /**
     * The value is stored at once. The cast holds because MMKV implements
     * SharedPreferences.Editor.
     */
    @Implementation
    protected SharedPreferences.Editor putString(String key, String value) {
        put(key, value);
        return (SharedPreferences.Editor) self;
    }

    @Implementation
    protected SharedPreferences.Editor edit() {
        return (SharedPreferences.Editor) self;
    }

    /**
     * Nothing is pending, since every put has already written to the map.
     */
    @Implementation
    protected boolean commit() {
        return true;
    }

    @Implementation
    protected void removeValueForKey(String key) {
        values.remove(key);
    }

    @Implementation
    protected void clearAll() {
        values.clear();
    }

    @Resetter
    public static void reset() {
        stores.clear();
    }
}
