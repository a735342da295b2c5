/*
 * Subclasses implement save and load; toMap runs save into a new map, and toBytes serialises that
 * map with Cipher2.encode. The static helpers turn each field type into a string and back,
 * returning a default when a key is missing or does not parse. A nested record becomes a JSON
 * object of its own save map, Base64-encoded under ALTERNATE, and is read back through the
 * ConfigLoader's create followed by load with the same params.
 */
package com.netease.mpay.config.model;

import android.util.Base64;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.Cipher2;
import com.netease.mpay.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored record: save writes its fields as strings into a map, load reads them back, and
 * toBytes/ConfigLoader.fromBytes carry the map. Nested records and lists are kept as JSON text;
 * ListKind.ALTERNATE Base64-encodes each item, and a record must be loaded with the kind it was
 * saved with.
 */
public abstract class BaseRecord {

    /**
     * Affects only how putBytes writes bytes and how list and map items are encoded; getBytes
     * accepts either form.
     */
    public enum ListKind {
        DEFAULT,
        ALTERNATE
    }

    /**
     * The subclass picks its own keys; they must match the ones its load reads.
     */
    abstract void save(HashMap<String, String> map);

    /**
     * params is handed on to any nested record loads.
     */
    abstract void load(HashMap<String, String> map, ConfigLoader.LoadParams params);

    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        save(map);
        return map;
    }

    /**
     * Null when Cipher2.encode fails to serialise the map.
     */
    public byte[] toBytes() {
        return Cipher2.encode(toMap());
    }

    static void putString(HashMap<String, String> map, String key, String value) {
        // A null string is not stored, so getString returns null for it on load and null survives
        // the round trip.
        if (value != null) {
            map.put(key, value);
        }
    }

    static String getString(HashMap<String, String> map, String key) {
        return map == null ? null : map.get(key);
    }

    static String optString(HashMap<String, String> map, String key, String def) {
        String value = getString(map, key);
        return value == null ? def : value;
    }

    static void putLong(HashMap<String, String> map, String key, long value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * A missing key or a non-numeric value such as "12a" gives def instead of throwing.
     */
    static long getLong(HashMap<String, String> map, String key, long def) {
        try {
            String value = getString(map, key);
            return value == null ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long optLong(HashMap<String, String> map, String key, long def) {
        return getLong(map, key, def);
    }

    static void putInt(HashMap<String, String> map, String key, int value) {
        map.put(key, String.valueOf(value));
    }

    static int getInt(HashMap<String, String> map, String key, int def) {
        try {
            String value = getString(map, key);
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int optInt(HashMap<String, String> map, String key, int def) {
        return getInt(map, key, def);
    }

    static void putBoolean(HashMap<String, String> map, String key, boolean value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * Only the exact text "true" gives true; a missing key gives false.
     */
    static boolean getBoolean(HashMap<String, String> map, String key) {
        return "true".equals(getString(map, key));
    }

    static void putBytes(HashMap<String, String> map, String key, byte[] value, ListKind kind) {
        if (value != null) {
            // DEFAULT writes hex and ALTERNATE writes Base64 without line breaks.
            map.put(key, kind == ListKind.ALTERNATE ? Base64.encodeToString(value, Base64.NO_WRAP) : WidgetUtils.bytesToHex(value));
        }
    }

    static byte[] getBytes(HashMap<String, String> map, String key) {
        String value = getString(map, key);
        if (value == null) {
            return null;
        }
        // Hex is tried first, and Base64 only when hex decoding throws. An
        // IllegalArgumentException from Base64.decode is not caught here.
        try {
            return WidgetUtils.hexToBytes(value);
        } catch (Exception e) {
            return Base64.decode(value, Base64.NO_WRAP);
        }
    }

    static void putAll(HashMap<String, String> map, Map<String, String> values) {
        if (values != null) {
            map.putAll(values);
        }
    }

    static void putJsonObject(HashMap<String, String> map, String key, JSONObject value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }

    /**
     * Unparseable JSON text gives def, the same as a missing key.
     */
    static JSONObject optJsonObject(HashMap<String, String> map, String key, JSONObject def) {
        try {
            String value = getString(map, key);
            return value == null ? def : new JSONObject(value);
        } catch (JSONException e) {
            return def;
        }
    }

    static void putJsonArray(HashMap<String, String> map, String key, JSONArray value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }

    static JSONArray optJsonArray(HashMap<String, String> map, String key, JSONArray def) {
        try {
            String value = getString(map, key);
            return value == null ? def : new JSONArray(value);
        } catch (JSONException e) {
            return def;
        }
    }

    private static String encodeItem(String item, ListKind kind) {
        // getBytes and new String(bytes) both use the default charset, so encode and decode agree
        // on one device.
        return kind == ListKind.ALTERNATE ? Base64.encodeToString(item.getBytes(), Base64.NO_WRAP) : item;
    }

    private static String decodeItem(String item, ListKind kind) {
        return kind == ListKind.ALTERNATE ? new String(Base64.decode(item, Base64.NO_WRAP)) : item;
    }

    /**
     * The nested JSON's keys are the record's own save keys, with every value a string.
     */
    private static String recordToText(BaseRecord record) {
        return new JSONObject(record.toMap()).toString();
    }

    private static <T extends BaseRecord> T recordFromText(String text, ConfigLoader<T> loader, ConfigLoader.LoadParams params) throws JSONException {
        JSONObject json = new JSONObject(text);
        HashMap<String, String> map = new HashMap<String, String>();
        // Each value is read with optString, so any JSON value reaches load as its string form.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        T record = loader.create(params);
        record.load(map, params);
        return record;
    }

    /**
     * Items are strings or records; null items are left out.
     */
    static void putList(HashMap<String, String> map, String key, List<?> items, ListKind kind) {
        // A null list stores nothing, so getStringList later returns null. An empty list stores
        // "[]" and reads back as an empty list.
        if (items == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Object item : items) {
            // Records are checked first, so they are written as JSON rather than via toString.
            if (item instanceof BaseRecord) {
                array.put(encodeItem(recordToText((BaseRecord) item), kind));
            } else if (item != null) {
                array.put(encodeItem(item.toString(), kind));
            }
        }
        map.put(key, array.toString());
    }

    static ArrayList<String> getStringList(HashMap<String, String> map, String key, ListKind kind) {
        String value = getString(map, key);
        if (value == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        // If the array text does not parse, the error is logged and the list decoded so far is
        // returned. Bad JSON therefore yields an empty list, not null.
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(decodeItem(array.getString(i), kind));
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return list;
    }

    static <T extends BaseRecord> ArrayList<T> getRecordList(HashMap<String, String> map, String key, ListKind kind,
                                                            ConfigLoader<T> loader, ConfigLoader.LoadParams params) {
        ArrayList<String> texts = getStringList(map, key, kind);
        if (texts == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        // A record whose text fails to parse is logged and skipped; the others are kept.
        for (String text : texts) {
            try {
                list.add(recordFromText(text, loader, params));
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        return list;
    }

    static <T extends BaseRecord> ArrayList<T> getList(HashMap<String, String> map, String key, ListKind kind,
                                                      ConfigLoader<T> loader, ConfigLoader.LoadParams params) {
        return getRecordList(map, key, kind, loader, params);
    }

    /**
     * Each record goes under its own key.
     */
    static void putMap(HashMap<String, String> map, Map<String, ? extends BaseRecord> records, ListKind kind) {
        if (records == null) {
            return;
        }
        // Entries go into the same flat map as the caller's other fields. getRecordMap reads every
        // entry, so a map passed to it must hold only these records.
        for (Map.Entry<String, ? extends BaseRecord> entry : records.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                map.put(entry.getKey(), encodeItem(recordToText(entry.getValue()), kind));
            }
        }
    }

    static <T extends BaseRecord> HashMap<String, T> getRecordMap(HashMap<String, String> map, ListKind kind,
                                                                 ConfigLoader<T> loader, ConfigLoader.LoadParams params) {
        HashMap<String, T> records = new HashMap<String, T>();
        // A null map gives an empty result, never null.
        if (map == null) {
            return records;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // Any failure, including bad Base64, drops only that entry.
                records.put(entry.getKey(), recordFromText(decodeItem(entry.getValue(), kind), loader, params));
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return records;
    }
}
