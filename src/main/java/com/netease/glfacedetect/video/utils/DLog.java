/*
 * Wraps Android Log behind a static switch and builds event payloads that are posted to a log
 * endpoint. The varargs overloads join their arguments into one string and pass it to the string
 * overloads, which write under one fixed tag, and only after enableLog has set the flag. postLog
 * merges device and session fields from getCommonLog with the caller's fields and posts them as a
 * JSON string inside a form map.
 */
package com.netease.glfacedetect.video.utils;

import android.os.Build;
import android.util.Log;

import com.netease.glfacedetect.http.HttpConstant;
import com.netease.glfacedetect.http.HttpUtils;
import com.netease.glfacedetect.http.result.JsonOrgUtils;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目主要模块的Log，可以关闭和打开Log
 */
public class DLog {
    private static final String TAG = "glfacedetect";

    /**
     * Starts false, so nothing reaches logcat until enableLog is called; no shown method sets it
     * back to false.
     */
    private static boolean debug = false;

    /**
     * A call such as i("cam", "open") binds to i(String, String) instead. This overload handles
     * several or non-String values: i("cam", 3, true) logs "cam:3 true ".
     */
    public static void i(String module, Object... data) {
        String message = getMsgByData(data);
        i(module, message);
    }

    public static void w(String module, Object... data) {
        String message = getMsgByData(data);
        w(module, message);
    }

    public static void e(String module, Object... data) {
        String message = getMsgByData(data);
        e(module, message);
    }

    public static void d(String module, Object... data) {
        String message = getMsgByData(data);
        d(module, message);
    }

    /**
     * 启用日志打印
     */
    public static void enableLog() {
        debug = true;
    }

    /**
     * The module name is prefixed with a colon, so tag "cam" and msg "open" log "cam:open" under
     * the fixed TAG.
     */
    public static void i(String tag, String msg) {
        if (debug)
            Log.i(TAG, tag + ":" + msg);
    }

    public static void i(String msg) {
        if (debug)
            Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(TAG, tag + ":" + msg);
    }

    public static void d(String msg) {
        if (debug)
            Log.d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (debug)
            Log.w(TAG, tag + ":" + msg);
    }

    public static void w(String msg) {
        if (debug)
            Log.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug)
            Log.e(TAG, tag + ":" + msg);
    }

    public static void e(String msg) {
        if (debug)
            Log.e(TAG, msg);
    }

    /**
     * Each element is followed by a space, so ("a", 1) gives "a 1 " with a trailing space. A null
     * element becomes "null", and an empty array gives "". Throwables are appended with
     * String.valueOf like any other object, so no stack trace is included.
     */
    public static String getMsgByData(Object... data) {
        StringBuilder content = new StringBuilder();
        for (Object obj : data) {
            if (obj instanceof Throwable) {
                Throwable tr = (Throwable) obj;
            }
            content.append(String.valueOf(obj));
            content.append(" ");
        }
        return content.toString();
    }

    /**
     * 发送日志到服务器
     */
    public static void postLog(final String eventName, final Map<String, Object> log) {
        // A null log is replaced by an empty map so that putAll below has a map to copy.
        final Map<String, Object> params = (log == null ? new HashMap<String, Object>() : log);
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("type", eventName);
        httpParams.put("source", "示例应用");
        httpParams.put("project", "godlike");
        Map<String, Object> baseParam = getCommonLog();
        baseParam.put("f", eventName);
        // Caller fields are merged last, so a caller key such as "f" or "token" overwrites the
        // common value.
        baseParam.putAll(params);
        // The merged fields are nested as one JSON string under "data", next to the plain type,
        // source and project entries.
        httpParams.put("data", JsonOrgUtils.map2Json(baseParam).toString());
        HttpUtils.postHttps(HttpConstant.getUrlLog(), httpParams, null);
    }

    /**
     * 发送日志到服务器
     */
    public static void postLog(final String eventName, final String key, final Map<String, Object> log, final Map<String, Object> page_param) {
        final Map<String, Object> params = (log == null ? new HashMap<String, Object>() : log);
        final Map<String, Object> pages_param = (page_param == null ? new HashMap<String, Object>() : page_param);
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("type", eventName);
        httpParams.put("source", "示例应用");
        // The project value differs from the one used by the two-argument overload.
        httpParams.put("project", "a19");
        Map<String, Object> baseParam = getCommonLog();
        baseParam.put("f", eventName);
        baseParam.put("page_key", key);
        baseParam.putAll(params);
        // page_param is written after putAll, so it replaces any "page_param" key from the caller.
        // page_key is written before putAll, so a caller can override it.
        if (baseParam != null)
            baseParam.put("page_param", JsonOrgUtils.map2Json(pages_param).toString());
        httpParams.put("data", JsonOrgUtils.map2Json(baseParam).toString());
        HttpUtils.postHttps(HttpConstant.getUrlLog(), httpParams, null);
    }

    /**
     * Builds a fresh map on each call, so postLog can add to it freely; rec_time is epoch
     * milliseconds stored as a string.
     */
    private static Map<String, Object> getCommonLog() {
        Map<String, Object> param = new HashMap<>();
        param.put("rec_time", "" + System.currentTimeMillis());
        param.put("deviceid", HttpUtils.getAndroidID());
        param.put("system", "android#" + Build.BRAND + "#" + Build.MODEL + "#" + Build.VERSION.RELEASE);
        param.put("ip", NetworkUtil.getIpAddress(GLFaceDetectProfile.getContext()));
        param.put("network", NetworkUtil.getNetWorkClassText(GLFaceDetectProfile.getContext()));
        param.put("token", GLFaceDetectProfile.getToken());
        param.put("sdk_version", "1.1");
        return param;
    }
}
