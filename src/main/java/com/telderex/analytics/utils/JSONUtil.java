package com.telderex.analytics.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Puts the value, a null as JSONObject.NULL; a value JSON cannot hold is left out.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            AnalyticsLogger.d("JSONUtil", "put " + key + ": " + e.getMessage());
        }
    }
}
