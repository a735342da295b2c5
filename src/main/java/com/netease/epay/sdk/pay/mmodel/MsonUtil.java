/*
 * Turns JSON text into Java values with android.util.JsonReader. The typed convert path handles
 * only StringPair: it maps paySchemaId to first and redirectUrl to second, and gives null for any
 * other type or on a read error. handleMap and handleArray call each other recursively to build
 * HashMap and ArrayList trees whose leaves are Boolean, String, Long, Double or null. Each starts
 * from a reader already at the opening brace or bracket.
 */
package com.netease.epay.sdk.pay.mmodel;

import app.pay.StringPair;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MsonUtil {

    /**
     * Wraps the string in a new reader and passes true, so that reader is closed once parsing
     * ends.
     */
    public static final <T> T convert(final String json, final Class<T> type) {
        final JsonReader jsonReader = new JsonReader(new StringReader(json));
        return convert(jsonReader, type, true);
    }

    // 仅支持解析 StringPair，其余类型返回 null
    public static final <T> T convert(final JsonReader jsonReader, final Class<T> type, final Boolean finishedToClose) {
        try {

            try {

                // Types are matched by class name. Any other type returns null, and the finally
                // block still closes the reader when asked to.
                if (TextUtils.equals(type.getName(), StringPair.class.getName())) {

                    if (jsonReader == null) {
                        return null;
                    }

                    jsonReader.beginObject();

                    final StringPair mson = new StringPair();

                    while (jsonReader.hasNext()) {
                        String name = jsonReader.nextName();

                        // Example: {"paySchemaId":"a","redirectUrl":"b","x":[1]} gives first "a"
                        // and second "b", and the whole array under x is skipped. A repeated key
                        // overwrites the earlier value. A key that never appears leaves its slot
                        // untouched by this method.
                        switch (name) {
                            case "paySchemaId":
                                mson.first = jsonReader.nextString();
                                break;

                            case "redirectUrl":
                                mson.second = jsonReader.nextString();
                                break;

                            default:
                                jsonReader.skipValue();
                                break;
                        }
                    }

                    // Consuming the closing brace lets a caller that keeps the reader open
                    // (finishedToClose false) go on reading after this object.
                    jsonReader.endObject();

                    return (T) mson;
                }

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } finally {
            if (jsonReader != null) {
                if (finishedToClose) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Reads one JSON array into list; nested arrays and objects are built recursively, and a null
     * list becomes an ArrayList, so equal elements are all kept, in order.
     */
    public static Collection handleArray(Collection list, JsonReader reader) throws IOException {
        // Precondition: the next token is the array's opening bracket. A list passed in is
        // appended to, not cleared.
        reader.beginArray();
        if (list == null) {
            list = new ArrayList();
        }
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_OBJECT:
                    list.add(handleMap(null, reader));
                    break;
                case BEGIN_ARRAY:
                    list.add(handleArray(null, reader));
                    break;
                case BOOLEAN:
                    list.add(reader.nextBoolean());
                    break;
                case STRING:
                    list.add(reader.nextString());
                    break;
                case NUMBER:
                    // Numbers are read as text and tried as long first, then as double. "42"
                    // becomes Long 42 and "4.5" becomes Double 4.5. "1e3" and any value past
                    // Long.MAX_VALUE fail the long parse and become a Double. If both parses fail,
                    // the element is left out and only a stack trace is printed.
                    String temp = reader.nextString();
                    try {
                        list.add(Long.parseLong(temp));
                    } catch (NumberFormatException e) {
                        try {
                            list.add(Double.parseDouble(temp));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case NULL:
                    reader.nextNull();
                    list.add(null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endArray();
        return list;
    }


    /**
     * Same walk as handleArray, but for one object. The result is a HashMap, so key order is not
     * kept and a repeated key keeps its last value. A map passed in keeps its existing entries and
     * gains the new ones.
     */
    public static Map handleMap(Map map, JsonReader reader) throws IOException {
        reader.beginObject();
        if (map == null) {
            map = new HashMap();
        }
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_OBJECT:
                    map.put(key, handleMap(null, reader));
                    break;
                case BEGIN_ARRAY:
                    map.put(key, handleArray(null, reader));
                    break;
                case BOOLEAN:
                    map.put(key, reader.nextBoolean());
                    break;
                case STRING:
                    map.put(key, reader.nextString());
                    break;
                case NUMBER:
                    String temp = reader.nextString();
                    try {
                        map.put(key, Long.parseLong(temp));
                    } catch (NumberFormatException e) {
                        try {
                            map.put(key, Double.parseDouble(temp));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case NULL:
                    reader.nextNull();
                    // The key is kept with a null value, so containsKey still reports it.
                    map.put(key, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return map;
    }
}
