/*
 * Static helpers that read and write typed values in MMKV key-value stores, with each store picked
 * by an id string. Every method looks up the store with MMKV.mmkvWithID on each call, so the class
 * holds no state of its own. The id acts as a namespace, and the key picks a value inside it.
 * Getters return the given default when the key is absent. MMKV must be initialized before any of
 * these methods run.
 */
package com.netease.cc.kv;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.io.Serializable;
import java.util.Locale;

public class KVBaseConfig implements Serializable {

    public static void setString(String id, String key, String value) {
        MMKV prefs = MMKV.mmkvWithID(id);
        prefs.encode(key, value);
    }

    public static String getString(String id, String key, String defaultValue) {
        MMKV pref = MMKV.mmkvWithID(id);
        return pref.decodeString(key, defaultValue);
    }

    public static void setLong(String id, String key, long value) {
        MMKV prefs = MMKV.mmkvWithID(id);
        prefs.encode(key, value);
    }

    /**
     * The decoded long is boxed to Long on return.
     */
    public static Long getLong(String id, String key, long defaultValue) {
        MMKV pref = MMKV.mmkvWithID(id);
        return pref.decodeLong(key, defaultValue);
    }

    public static void setInt(String id, String key, int value) {
        MMKV prefs = MMKV.mmkvWithID(id);
        prefs.encode(key, value);
    }

    public static int getInt(String id, String key, int defaultValue) {
        MMKV pref = MMKV.mmkvWithID(id);
        return pref.decodeInt(key, defaultValue);
    }

    public static void setFloat(String id, String key, float value) {
        MMKV prefs = MMKV.mmkvWithID(id);
        prefs.encode(key, value);
    }

    public static float getFloat(String id, String key, float defaultValue) {
        MMKV pref = MMKV.mmkvWithID(id);
        return pref.decodeFloat(key, defaultValue);
    }

    public static void setDouble(String id, String key, double value) {
        MMKV prefs = MMKV.mmkvWithID(id);
        prefs.encode(key, value);
    }

    public static double getDouble(String id, String key, double defaultValue) {
        MMKV pref = MMKV.mmkvWithID(id);
        return pref.decodeDouble(key, defaultValue);
    }

    public static void setBoolean(String id, String key, boolean value) {
        MMKV prefs = MMKV.mmkvWithID(id);
        prefs.encode(key, value);
    }

    /**
     * The decoded boolean is boxed to Boolean on return.
     */
    public static Boolean getBoolean(String id, String key, boolean defaultValue) {
        MMKV pref = MMKV.mmkvWithID(id);
        return pref.decodeBool(key, defaultValue);
    }

    public static void remove(String id, String key) {
        MMKV pref = MMKV.mmkvWithID(id);
        pref.remove(key);
    }

    /**
     * Drops every key in the store for this id, including keys not written through this class.
     */
    public static void clear(String id) {
        MMKV pref = MMKV.mmkvWithID(id);
        pref.clearAll();
    }

    /**
     * Formats with the device's default locale, so digits in numeric arguments follow that locale;
     * for example, formatKey("gift_%d", 5) gives "gift_5" under a locale with Western digits.
     */
    public static String formatKey(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * MMKV implements SharedPreferences, so callers can use the standard interface on the same
     * store that the id-based helpers read and write.
     */
    public static SharedPreferences getSharedPref(String id) {
        return MMKV.mmkvWithID(id);
    }

}
