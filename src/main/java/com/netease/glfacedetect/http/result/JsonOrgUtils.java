/*
 * Wraps org.json reads and writes so that no JSON exception escapes. Each getter catches any
 * Exception, including the NullPointerException from a null object or array, and returns a fixed
 * fallback (0, false or null), while each put helper drops its failure. The map converters copy
 * entries between JSONObject and java.util.Map one key at a time, logging a failing key and
 * carrying on. Callers therefore cannot tell a missing key from a real zero or false, except
 * through getBooleanExact.
 */
package com.netease.glfacedetect.http.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json指定的工具
 * <br/>
 */

public final class JsonOrgUtils {

    /**
     * 创建JsonObject对象
     */
    public static final JSONObject createJsonObject(String s) {
        // Returns null instead of throwing when the text cannot be parsed into an object, for
        // example when it holds a JSON array.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * 创建JsonObject对象
     */
    public static final JSONObject createJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * 创建JSONArray对象
     */
    public static final JSONArray createJsonArray(String s) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(s);
        } catch (Exception e) {
        }
        return jsonArray;
    }

    /**
     * 获取int型
     *
     * @return 数值;或者错误时为0
     */
    public static final int getInt(JSONObject jsonObject, String key) {
        // Any failure gives 0: a missing key, a value getInt cannot convert, or a null jsonObject.
        int result = 0;
        try {
            result = jsonObject.getInt(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取long型
     *
     * @return 数值;或者错误时为0
     */
    public static final long getLong(JSONObject jsonObject, String key) {
        long result = 0;
        try {
            result = jsonObject.getLong(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取boolean型
     *
     * @return 布尔值;错误时为false
     */
    public static final boolean getBoolean(JSONObject jsonObject, String key) {
        boolean result = false;
        try {
            result = jsonObject.getBoolean(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取boolean型
     */
    public static final Boolean getBooleanExact(JSONObject jsonObject, String key) {
        // Unlike getBoolean, a missing or unreadable value comes back as null after a logged stack
        // trace, so callers can tell absence from false.
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取double型
     *
     * @return 双浮点数值;或者错误时为0
     */
    public static final double getDouble(JSONObject jsonObject, String key) {
        double result = 0;
        try {
            result = jsonObject.getDouble(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取Float型
     *
     * @return 浮点数值;或者错误时为0
     */
    public static final float getFloat(JSONObject jsonObject, String key) {
        float result = 0;
        try {
            // Read through getDouble and narrowed to float, so a value such as 0.1 comes back as
            // the nearest float, not the exact double.
            result = (float) jsonObject.getDouble(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取String型
     *
     * @return String;或者错误时为null
     */
    public static final String getString(JSONObject jsonObject, String key) {
        // Failure yields null rather than an empty string.
        String result = null;
        try {
            result = jsonObject.getString(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取JsonObject
     *
     * @return JsonObject对象，错误时为null
     */
    public static final JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject result = null;
        try {
            result = jsonObject.getJSONObject(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取JSONObject
     *
     * @return JSONObject
     */
    public static final JSONObject getJsonObject(JSONArray jsonArray, int i) {
        // An index outside the array or an element that is not an object gives null.
        JSONObject json = null;
        try {
            json = jsonArray.getJSONObject(i);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * 获取JsonArray
     *
     * @return JSONArray对象,或者错误时为null
     */
    public static final JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray result = null;
        try {
            result = jsonObject.getJSONArray(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取指定的JSONArray的值，转为String[]
     *
     * @return String[] 字符串数组。若原json中无此key，或者为空，或者为null，则返回null。
     */
    public static final String[] getJsonArrayString(JSONObject jsonObject, String key) {
        // An absent, JSON-null or empty array all give null rather than an empty String[].
        // Otherwise the result keeps the JSON length, and any element getString cannot read
        // becomes a null entry, e.g. ["a","b"] gives {"a","b"}.
        JSONArray jsonArray = getJsonArray(jsonObject, key);
        if (null == jsonArray || jsonArray.length() == 0) {
            return null;
        } else {
            String[] strArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                strArray[i] = getString(jsonArray, i);
            }
            return strArray;
        }
    }

    /**
     * 获取String
     *
     * @return String;或者错误时为null
     */
    public static final String getString(JSONArray jsonArray, int i) {
        String result = null;
        try {
            result = jsonArray.getString(i);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取long型
     */
    public static final long getLong(JSONArray jsonArray, int i) {
        // Array counterpart of getLong, also 0 on any failure.
        long result = 0;
        try {
            result = jsonArray.getLong(i);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Each put helper discards any exception without logging, unlike map2Json, so a failed write
     * leaves no trace.
     */
    public static final void putObject(JSONObject jsonObject, String key, Object obj) {
        try {
            jsonObject.put(key, obj);
        } catch (Exception e) {
        }
    }

    public static final void putString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static final void putInt(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static final void putLong(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public static final void putBoolean(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Values are copied as jsonObject.get returns them, so nested objects and arrays stay
     * JSONObject and JSONArray. If reading a key throws, the error is logged and the map filled so
     * far is returned.
     */
    public static Map jsonObject2Map(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map result = null;
        try {
            result = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, jsonObject.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject map2Json(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        // A null or empty map gives a new empty object, never null.
        if (map == null || map.size() == 0) {
            return jsonObject;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            // Null keys are skipped, and a value that put rejects is logged and left out while the
            // other entries are still added.
            if (key == null) {
                continue;
            }
            try {
                jsonObject.put(key, map.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public static String map2JsonString(Map<String, Object> map) {
        try {
            return map2Json(map).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if building or printing the object throws, in which case the empty string
        // is returned.
        return "";
    }
}
