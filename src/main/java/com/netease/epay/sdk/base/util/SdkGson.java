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
}
