/*
 * Answers two questions from SdkMgr properties: whether the AAS enter check should run, and
 * whether the client should run it. Both answers are false for cloud game clients. Otherwise they
 * combine whether JF_LOGIN_AAS_VERSION is "v3" with fields of the Base64-encoded UNISDK_LOGIN_JSON
 * property.
 */
package com.netease.ntunisdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class ChannelAASUtils {
    private static final String BLACK_ADULT_SIGN = "black_adult_sign";
    private static final String CLOUD_GAME = "CLOUD_GAME";
    private static final String DASHEN = "dashen";
    private static final String JF_LOGIN_AAS_VERSION = "JF_LOGIN_AAS_VERSION";
    private static final String SELF_AAS_CHANNEL = "self_aas_channel";
    private static final String SOURCE_DASHEN = "2";
    private static final String SOURCE_NETEASE = "1";
    private static final String V3 = "v3";

    /**
     * Not v3 gives true. In v3, the result follows needAasEnterInV3, so it is true in every case
     * where shouldClientEnter is true.
     */
    public static boolean shouldCheckEnter() {
        if (isCloudGameClient()) {
            return false;
        }
        return !isAasVersionV3() || needAasEnterInV3();
    }

    /**
     * True only in v3 when needAasEnterInV3 holds, so outside v3 the client never enters.
     */
    public static boolean shouldClientEnter() {
        if (isCloudGameClient()) {
            return false;
        }
        return isAasVersionV3() && needAasEnterInV3();
    }

    private static boolean isAasVersionV3() {
        String propStr = SdkMgr.getInst().getPropStr(JF_LOGIN_AAS_VERSION, "");
        boolean equals = "v3".equals(propStr);
        UniSdkUtils.d("UniSDK SdkChannelAAS", "isAasVersionV3 = " + equals);
        return equals;
    }

    /**
     * Missing or undecodable login JSON gives false. Otherwise the result is true unless
     * self_aas_channel is true and dashen.black_adult_sign is empty or absent. For example,
     * {"self_aas_channel":true} gives false, and adding "dashen":{"black_adult_sign":"x"} gives
     * true.
     */
    private static boolean needAasEnterInV3() {
        JSONObject uniSDKLoginJson = getUniSDKLoginJson();
        if (uniSDKLoginJson == null) {
            return false;
        }
        boolean optBoolean = uniSDKLoginJson.optBoolean(SELF_AAS_CHANNEL, false);
        JSONObject optJSONObject = uniSDKLoginJson.optJSONObject(DASHEN);
        String optString = optJSONObject != null ? optJSONObject.optString(BLACK_ADULT_SIGN) : null;
        UniSdkUtils.d("UniSDK SdkChannelAAS", String.format("selfAasChannel: %s, blackAdultSign: %s", Boolean.valueOf(optBoolean), optString));
        return !optBoolean || !TextUtils.isEmpty(optString);
    }

    public static JSONObject getUniSDKLoginJson() {
        String propStr = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(propStr)) {
            return null;
        }
        try {
            // Decodes with the platform default charset. A bad Base64 string or bad JSON is logged
            // and yields null.
            String loginJson = new String(Base64.decode(propStr, Base64.DEFAULT), Charset.defaultCharset());
            if (!TextUtils.isEmpty(loginJson)) {
                return new JSONObject(loginJson);
            }
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK SdkChannelAAS", "getUniSDKLoginJson exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Only the values "1" and "2" mark a cloud game client; an absent or different value gives
     * false.
     */
    public static boolean isCloudGameClient() {
        String propStr = SdkMgr.getInst().getPropStr(CLOUD_GAME);
        return SOURCE_NETEASE.equals(propStr) || SOURCE_DASHEN.equals(propStr);
    }
}
