/*
 * Builds a login-parameters result from a JSON string in one static step.
 */
package com.netease.mpay.server.response;

import com.netease.mpay.Logger2;

import org.json.JSONObject;

public class LoginParamsResponse extends BaseResultResponse {

    /**
     * Reads each key with optString or optLong, so a missing key yields an empty string or 0
     * rather than an error; the fields written here are inherited from BaseResultResponse. A
     * failure to parse the text, such as malformed JSON, lands in the catch, which logs through
     * Logger2 and returns null, so callers must check for null.
     */
    public static  LoginParamsResponse parse(String response) {
        try {
            LoginParamsResponse r = new LoginParamsResponse();
            JSONObject data = new JSONObject(response);
            r.accountType = data.optString("accountType");
            r.clientLoginToken = data.optString("clientLoginToken");
            r.clientLoginId = data.optString("clientLoginId");
            r.epayClientId = data.optString("epayClientId");
            r.accountId = data.optString("accountId");
            r.platformSign = data.optString("platformSign");
            r.platformSignExpireTime = data.optLong("platformSignExpireTime");
            r.appPlatformId = data.optString("appPlatformId");
            r.orderPlatformId = data.optString("orderPlatformId");
            r.clientTimeStamp = data.optLong("clientTimeStamp");
            r.bizParamInfo = data.optString("bizParamInfo");
            return r;
        }catch (Exception e){
            Logger2.logException(e);
        }
        return null;
    }
}
