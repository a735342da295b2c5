/*
 * Gson-based JSON parsing with a two-stage fallback and debug reporting. Every parse first tries a
 * plain Gson; on failure it logs the error and raw text. When the static debug switch is off, it
 * retries with a lenient reader and a Gson carrying the custom adapter factories. When the switch
 * is on, it shows a toast and rethrows instead, so malformed payloads surface during development.
 * The JSONObject/JSONArray and list overloads all funnel into parseObject(String) or parseType.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import meltefen.AppContextHolder;
import meltefen.DelayedActionRunnable;
import meltefen.SelfDefinedAdapters;
import meltefen.ToastUtil2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.netease.cc.common.log.CLog;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel implements java.io.Serializable {
    public static interface ErrorListener {
    }

    public static transient boolean sDebugSwitch = false;

    public static JsonModel.ErrorListener mErrorListener;

    public final static String TAG = "JsonModel";
    public final static String ERROR_WARM_STRING = "解析失败";

    /**
     * On success returns the plain Gson result directly. On failure, in release mode it returns
     * the lenient second-pass result if that succeeds; otherwise, and always in debug mode, it
     * rethrows the first exception, not the second.
     */
    public final static <T> T parseType(String jsonString, Type type) throws JsonSyntaxException {

        T t = null;
        try {
            t = new Gson().fromJson(jsonString, type);
        } catch (Exception e1) {
            if (sDebugSwitch) {
                debugToast(type + ERROR_WARM_STRING + "\n\n" + e1);
            }
            CLog.e(TAG, e1.toString());
            CLog.w(TAG, jsonString);
            if (!sDebugSwitch) {
                try {
                    StringReader reader = new StringReader(jsonString);
                    JsonReader jsonReader = new JsonReader(reader);
                    // Lenient mode lets the retry accept input the strict first pass rejected,
                    // such as unquoted names or single-quoted strings.
                    jsonReader.setLenient(true);
                    return createGsonWithSelfDefinedAdapters().fromJson(jsonReader, type);
                } catch (Exception e2) {
                    CLog.w(TAG, "second time parse " + type + " error " + e2);
                }
            }
            throw e1;
        }
        return t;
    }

    /**
     * Same strategy as parseType for a concrete class, additionally logging whether the lenient
     * retry succeeded.
     */
    public final static <T extends Serializable> T parseObject(String jsonString, Class<T> clazz)
            throws JsonSyntaxException {

        T t = null;
        try {
            t = new Gson().fromJson(jsonString, clazz);
        } catch (Exception e1) {
            if (sDebugSwitch) {
                debugToast(clazz == null ? "" : clazz.getSimpleName() + ERROR_WARM_STRING + "\n\n" + e1);
            }
            CLog.e(TAG, e1.toString());
            CLog.w(TAG, jsonString);
            if (!sDebugSwitch) {
                try {
                    StringReader reader = new StringReader(jsonString);
                    JsonReader jsonReader = new JsonReader(reader);
                    jsonReader.setLenient(true);
                    t = createGsonWithSelfDefinedAdapters().fromJson(jsonReader, clazz);
                    CLog.i("[GsonParse]", "再解成功 ");
                    return t;
                } catch (Exception e2) {
                    CLog.w(TAG, "second time parse " + clazz + " error " + e2);
                    CLog.i("[GsonParse]", "再解不成功 ");
                }
            }
            throw e1;
        }
        return t;
    }

    /**
     * Serialises the JSONObject back to text and parses that; a null jsonObject throws before any
     * parsing.
     */
    public final static <T extends Serializable> T parseObject(JSONObject jsonObject, Class<T> clazz)
            throws JsonSyntaxException {
        T t = null;

        t = parseObject(jsonObject.toString(), clazz);

        return t;
    }

    /**
     * Wraps clazz in a list type so Gson builds a typed list, then reuses parseType and its
     * fallback; for Foo the target type is ArrayList<Foo>.
     */
    public final static <T extends Serializable> List<T> parseArray(String jsonString, Class<T> clazz)
            throws JsonSyntaxException {
        Type type = new ParameterizedListType(clazz, null);

        List<T> list = null;

        list = parseType(jsonString, type);

        return list;
    }

    public final static <T extends Serializable> List<T> parseArray(JSONArray jsonArray, Class<T> clazz)
            throws JsonSyntaxException {
        // A null array yields an immutable empty list rather than an exception.
        if (jsonArray == null) {
            return Collections.emptyList();
        }
        return parseArray(jsonArray.toString(), clazz);
    }

    /**
     * Sets the mode that every later parse checks; in debug mode the lenient retry is skipped and
     * failures are shown as toasts.
     */
    public final static void init(boolean debug) {
        sDebugSwitch = debug;
    }

    /**
     * Toasts are shown directly on the main thread; from any other thread the message is posted to
     * a Handler on the main looper. Failures such as a missing context are only logged.
     */
    public final static void debugToast(String msg) {
        if (!sDebugSwitch)
            return;
        try {
            Context context = AppContextHolder.getContext();
            if (Looper.myLooper() == context.getMainLooper()) {
                ToastUtil2.showText(context, msg, Toast.LENGTH_LONG);
            } else {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new DelayedActionRunnable(context, msg));
            }
        } catch (Exception err) {
            CLog.e(TAG, err.toString());
        }
    }

    /**
     * Minimal ParameterizedType describing ArrayList<elementType>, which is all Gson needs to pick
     * a collection adapter and element type.
     */
    private static class ParameterizedListType implements ParameterizedType {
        private Type elementType;

        public ParameterizedListType(Type type, DelayedActionRunnable ad) {
            this.elementType = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            // Null owner marks this as a top-level type rather than a nested one.
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }

    /**
     * Builds a fresh Gson on each call with all eight adapter factories registered; it is used
     * only on the lenient retry path.
     */
    public static Gson createGsonWithSelfDefinedAdapters(){
        return new GsonBuilder()
                .registerTypeAdapterFactory(SelfDefinedAdapters.FIRST_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.SECOND_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.THIRD_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.FOURTH_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.FIFTH_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.SIXTH_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.SEVENTH_FACTORY)
                .registerTypeAdapterFactory(SelfDefinedAdapters.EIGHTH_FACTORY)
                .create();
    }

    public static void setListener(ErrorListener listener) {
    }

}
