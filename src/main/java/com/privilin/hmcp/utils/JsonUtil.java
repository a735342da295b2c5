/*
 * Turns an object into fastjson text, or an empty string for null or on failure.
 */
package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON helpers of the SDK, over fastjson.
 */
public class JsonUtil {

    public static String toJsonString(Object object) {
        if (object == null) {
            return "";
        }
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            // Failures are logged, and callers get the same empty string as for null input.
            LogUtils.e("JsonUtil", "toJsonString failed: " + e);
            return "";
        }
    }
}
