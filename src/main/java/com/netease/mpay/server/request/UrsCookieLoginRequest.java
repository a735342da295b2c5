/*
 * Builds an EncryptedRequest to the by_urs_cookie users path of a game and device. The username
 * and key go to the base constructor, and putExtraParams adds the signature, URS cookie, user IP
 * and extra string to the parameter object.
 */
package com.netease.mpay.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsCookieLoginRequest extends EncryptedRequest {
    String signature;
    String ursCookie;
    String userIp;
    String extra;

    public UrsCookieLoginRequest(String appId, String deviceId, byte[] key, String username, String signature, String ursCookie, String userIp, String extra) {
        super("/games/" + appId + "/devices/" + deviceId + "/users/by_urs_cookie", username, key);
        this.signature = signature;
        this.ursCookie = ursCookie;
        this.userIp = userIp;
        this.extra = extra;
    }

    @Override
    void putExtraParams(JSONObject params) throws JSONException {
        params.put("signature", this.signature);
        params.put("urs_cookie", this.ursCookie);
        params.put("user_ip", this.userIp);
        params.put("extra", this.extra);
    }
}
