package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;

/**
 * The SDK's one Gson.
 */
public class SdkGson {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /** The object of that class the JSON text describes; null when the text does not parse. */
    public static <T> T toObject(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            ExceptionUtil.printException(e, null);
            return null;
        }
    }
}
