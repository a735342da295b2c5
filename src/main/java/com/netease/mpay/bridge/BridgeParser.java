/*
 * Turns JSON strings into AuthInfo and PayResult objects, and query-style parameter strings into a
 * map. Each JSON parser copies a fixed set of keys. A missing key becomes an empty string through
 * optString, so {"token":"t"} yields token "t" and an empty cookie, ip, sign and extra.
 */
package com.netease.mpay.bridge;

import com.netease.mpay.Logger2;
import com.netease.mpay.bridge.model.AuthInfo;
import com.netease.mpay.bridge.model.PayResult;
import com.netease.mpay.widget.ParamsUtils;

import java.util.Map;

import org.json.JSONObject;

public class BridgeParser {

    public static AuthInfo parseAuthInfo(String authInfo) {
        try{
            JSONObject content = new JSONObject(authInfo);
            AuthInfo info = new AuthInfo();
            info.setCookie(content.optString("cookie"));
            info.setIp(content.optString("ip"));
            info.setSign(content.optString("sign"));
            info.setToken(content.optString("token"));
            info.setExtra(content.optString("extra"));
            return info;
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }
    public static PayResult parsePayResult(String result) {
        try{
            JSONObject content = new JSONObject(result);
            PayResult info = new PayResult();
            info.setResultStatus(content.optString("resultStatus"));
            info.setResult(content.optString("result"));
            info.setMemo(content.optString("memo"));
            info.setExtendInfo(content.optString("extendInfo"));
            return info;
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }

    /**
     * Delegates to ParamsUtils, which decides how empty or malformed input is handled.
     */
    public static Map<String, String> parseParams(String params){
        return ParamsUtils.parseParams(params);
    }
}
