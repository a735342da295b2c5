// Stand-in for the device-token SDK's native library: keeps the app key, builds the token request from the device ids, reads the token from the answer.
package com.netease.mobsec.xs.poly;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class NativeBridge {
    private static volatile String appKey;

    private NativeBridge() {
    }

    /** Init: true once an app key is kept. */
    public static boolean e6615a3e4d79(Context context, AssetManager assets, String key, String extData) {
        appKey = key;
        return !TextUtils.isEmpty(key);
    }

    /** The token request body: app key, package and the device ids, as JSON. */
    public static byte[] aec4f0df9b91(Context context, String uuid, String deviceKey) {
        if (appKey == null) {
            return null;
        }
        try {
            return new JSONObject().put("app_key", appKey).put("package", context.getPackageName())
                    .put("uuid", uuid).put("device_key", deviceKey).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The token in the answer's data. */
    public static String wwy66f7bc987(Context context, String data) {
        try {
            return new JSONObject(data).optString("token");
        } catch (Exception e) {
            return null;
        }
    }
}
