/*
 * Wraps a JSONObject as the payload of TCP messages and converts it to and from MessagePack bytes.
 * Instances can come from a shared pool: obtain reuses a released instance by replacing its
 * mJsonData, and recycle gives an instance back. marshal passes a JsonData to JsonDataTemplate,
 * which flattens the JSON into nested HashMaps and Lists before packing. unMarshal reads a
 * MessagePack map back, converting each value with toObject. success, optResultCode and optData
 * read the result and data fields.
 */
package com.netease.cc.common.tcp;

import androidx.core.util.Pools;

import meltefen.StringUtil;

import com.netease.cc.common.log.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.AbstractTemplate;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

/**
 * 自定义JsonData
 */
public class JsonData implements Serializable {
    public static final String TAG = "JsonData";
    public static final long serialVersionUID = 1L;
    public static final int MAX_POOL_SIZE = 15;
    /**
     * acquire returns null when the pool is empty, which every obtain handles by constructing a
     * new instance. Releases beyond 15 instances are dropped, and releasing an instance already in
     * the pool throws IllegalStateException.
     */
    public static final Pools.SynchronizedPool<JsonData> JSON_DATA_POOL = new Pools.SynchronizedPool<JsonData>(
            MAX_POOL_SIZE);
    /**
     * Can be null when built or obtained from a null JSONObject; the opt accessors and toString
     * check for that.
     */
    public JSONObject mJsonData;

    public JsonData() {
        mJsonData = new JSONObject();
    }

    public JsonData(Map<Object, Object> params) {
        mJsonData = (params == null ? new JSONObject() : new JSONObject(params));
    }

    public JsonData(JSONObject jsonData) {
        mJsonData = jsonData;
    }

    /**
     * 建立JsonData
     */
    public static JsonData create() {
        return new JsonData();
    }

    /**
     * Both branches give the caller a new JSONObject built from params, so nothing from a pooled
     * instance's earlier use remains.
     */
    public static JsonData obtain(Map<Object, Object> params) {
        JsonData jsonData = JSON_DATA_POOL.acquire();

        if (jsonData == null) {
            jsonData = new JsonData(params);
        } else {
            jsonData.mJsonData = new JSONObject(params);
        }

        return jsonData;
    }

    /**
     * The given object is stored, not copied, so later changes to it show through this JsonData.
     */
    public static JsonData obtain(JSONObject data) {
        JsonData jsonData = JSON_DATA_POOL.acquire();

        if (jsonData == null) {
            jsonData = new JsonData(data);
        } else {
            jsonData.mJsonData = data;
        }

        return jsonData;
    }

    public static JsonData obtain() {
        JsonData jsonData = JSON_DATA_POOL.acquire();

        if (jsonData == null) {
            jsonData = new JsonData();
        } else {
            jsonData.mJsonData = new JSONObject();
        }

        return jsonData;
    }

    /**
     * Callers must stop using data after this call, because a later obtain may hand the same
     * instance out with different content.
     */
    public static void recycle(JsonData data) {
        JSON_DATA_POOL.release(data);
    }

    /**
     * Produces the bare MessagePack map that MessageHeader.marshal frames and may compress.
     */
    public static byte[] marshal(JsonData data) throws IOException {
        MessagePack msgpack = new MessagePack();
        return msgpack.write(data, new JsonDataTemplate());
    }

    public static JsonData unMarshal(byte[] raw) throws Throwable {
        MessagePack msgpack = new MessagePack();
        return msgpack.read(raw, new JsonDataTemplate());
    }

    public boolean success() {
        // A missing result counts as success because optInt defaults to 0, while optResultCode
        // reports -1 for the same object.
        return mJsonData != null && mJsonData.optInt("result") == 0;
    }

    public int optResultCode() {
        return mJsonData != null ? mJsonData.optInt("result", -1) : -1;
    }

    public JSONObject optData() {
        return mJsonData != null ? mJsonData.optJSONObject("data") : null;
    }

    public JSONObject optSuccData() {
        return success() ? optData() : null;
    }

    @Override
    public String toString() {
        return mJsonData != null ? mJsonData.toString() : "null";
    }

    public static class JsonDataTemplate extends AbstractTemplate<JsonData> {
        @Override
        public JsonData read(Unpacker unpacker, JsonData data, boolean required) throws IOException {
            try {
                if (!required && unpacker.trySkipNil()) {
                    return null;
                }

                if (null == data) {
                    data = JsonData.create();
                } else {
                    data.mJsonData = new JSONObject();
                    Log.d(TAG, "JsonData read() to：" + data);
                }

                int entryNum = unpacker.readMapBegin();

                for (int i = 0; i < entryNum; ++i) {
                    Object k = toObject(unpacker.readValue());

                    // toObject already turns raw values into Strings; this converts any remaining
                    // byte-array key with the platform default charset.
                    if (k instanceof byte[]) {
                        k = new String((byte[]) k);
                    }

                    Object v = toObject(unpacker.readValue());
                    data.mJsonData.put((k == null ? "" : k.toString()), v);
                }

                unpacker.readMapEnd();
            } catch (Throwable t) {
                Log.e(TAG, "fatal error", t, true);
            }

            return data;
        }

        @Override
        public void write(Packer packer, JsonData data, boolean required) throws IOException {
            // A null JsonData is written as nil unless the value is required, in which case
            // NullPointerException is thrown.
            if (data == null) {
                if (required) {
                    throw new NullPointerException();
                }

                packer.writeNil();
                return;
            }

            // Flattening first means nested objects and arrays are packed as MessagePack maps and
            // arrays, and all-digit keys as integers, e.g. key "12" packs as the integer 12.
            Map<Object, Object> map = new HashMap<Object, Object>(0);
            JsonDataTemplate.json2HashMap(data.mJsonData, map);
            packer.writeMapBegin(map.size());

            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                packer.write(entry.getKey());
                packer.write(entry.getValue());
            }

            packer.writeMapEnd();
        }

        /**
         * Maps each MessagePack value to a type JSONObject can hold, recursing into arrays and
         * maps. Raw bytes become default-charset Strings passed through StringUtil.removeRtlChars.
         * Integers that fit in 32 bits become Integer and others stay Long, e.g. 3000000000 stays
         * Long. Floats become Double. Any failure, including an unknown type, is rethrown as
         * RuntimeException.
         */
        public static Object toObject(Value v) throws Throwable {
            try {
                if (v.isNilValue()) {
                    return null;
                } else if (v.isRawValue()) {
                    String ret = null;

                    try {
                        ret = new String(v.asRawValue().getByteArray());
                    } catch (Exception e) {
                        Log.w(TAG, "parse String error", e, true);
                        ret = "";
                    }

                    return StringUtil.removeRtlChars(ret);
                } else if (v.isBooleanValue()) {
                    return v.asBooleanValue().getBoolean();
                } else if (v.isIntegerValue()) {
                    Long l = v.asIntegerValue().getLong();

                    if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE) {
                        return l.intValue();
                    } else {
                        return l;
                    }
                } else if (v.isFloatValue()) {
                    return v.asFloatValue().getDouble();
                } else if (v.isArrayValue()) {
                    ArrayValue av = v.asArrayValue();
                    JSONArray a = new JSONArray();

                    for (Value elem : av) {
                        a.put(toObject(elem));
                    }

                    return a;
                } else if (v.isMapValue()) {
                    MapValue mv = v.asMapValue();
                    JSONObject obj = new JSONObject();
                    for (Map.Entry<Value, Value> entry : mv.entrySet()) {
                        // A nil map key turns into null, so calling toString on it throws, and
                        // that surfaces as the wrapping RuntimeException.
                        obj.put(toObject(entry.getKey()).toString(),
                                toObject(entry.getValue()));
                    }

                    return obj;
                }

                throw new RuntimeException("fatal error, unknown type");
            } catch (Exception e) {
                throw new RuntimeException("fatal error", e);
            }
        }

        /**
         * Appends the elements in order, turning nested JSONObjects into HashMaps; nested
         * JSONArrays and all other values are added unchanged.
         */
        public static void json2HashMap(JSONArray array, List<Object> data) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.get(i);

                    if (obj instanceof JSONObject) {
                        Map<Object, Object> map = new HashMap<Object, Object>(0);
                        JsonDataTemplate.json2HashMap((JSONObject) obj, map);
                        data.add(map);
                    } else if (obj instanceof String) {
                        data.add(obj);
                    } else {
                        data.add(obj);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException("fatal error", e);
            }
        }

        public static void json2HashMap(String key, Object obj,
                Map<Object, Object> data) {

            // An all-digit key becomes an Integer, e.g. "7" becomes 7; a digit string beyond int
            // range would make Integer.parseInt throw.
            Object k = (StringUtil.isAllDigits(key) ? Integer
                    .parseInt(key) : key);

            if (obj instanceof String) {
                data.put(k, obj);
            } else {
                data.put(k, obj);
            }
        }

        /**
         * Recursively converts jo into data. Nested objects become HashMaps, arrays become Lists
         * through the array overload, and other values go through the key overload. All-digit keys
         * become Integer in each branch.
         */
        public static void json2HashMap(JSONObject jo,
                Map<Object, Object> data) {
            try {
                for (Iterator<String> i = jo.keys(); i.hasNext();) {
                    // Keys are trimmed before lookup. A key with surrounding spaces is therefore
                    // looked up under its trimmed form, and if that form is absent, jo.get throws
                    // JSONException, which is rethrown as RuntimeException.
                    String tmp = i.next().trim();

                    if (jo.get(tmp) instanceof JSONObject) {
                        Map<Object, Object> map = new HashMap<Object, Object>(
                                0);
                        JsonDataTemplate.json2HashMap((JSONObject) jo.get(tmp), map);
                        data.put((StringUtil.isAllDigits(tmp) ? Integer
                                .parseInt(tmp) : tmp), map);
                    } else if (jo.get(tmp) instanceof JSONArray) {
                        List<Object> list = new ArrayList<Object>();
                        JsonDataTemplate.json2HashMap((JSONArray) jo.get(tmp), list);
                        data.put((StringUtil.isAllDigits(tmp) ? Integer
                                .parseInt(tmp) : tmp), list);
                    } else {
                        JsonDataTemplate.json2HashMap(tmp, jo.get(tmp), data);
                    }
                }
            } catch (JSONException e) {

                throw new RuntimeException("fatal error", e);
            }
        }

        /**
         * Debug formatter that writes each entry as key : value followed by a space; a null value
         * leaves the value part empty.
         */
        private String toString(Map<Object, Object> map) {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                sb.append(entry.getKey()).append(" : ");

                if (entry.getValue() != null) {
                    sb.append(entry.getValue().toString());
                }

                sb.append(" ");
            }

            return sb.toString();
        }
    }
}
