/*
 * Builds an EncryptedRequest to the users path of a game and device. The username and key also go
 * to the base constructor, and putExtraParams adds the username, password, unique id and, when not
 * negative, the password level.
 */
package com.netease.mpay.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequest extends EncryptedRequest {
    String username;
    String password;
    String uniqueId;
    int passwordLevel;

    public CreateUserRequest(String appId, String deviceId, byte[] key, String username, String password, String XmResult,int passwordLevel) {
        super("/games/" + appId + "/devices/" + deviceId + "/users", username, key);
        this.username = username;
        this.password = password;
        this.uniqueId = XmResult;
        this.passwordLevel = passwordLevel;
    }

    @Override
    void putExtraParams(JSONObject params) throws JSONException {
        params.put("username", this.username);
        params.put("password", this.password);
        // unique_id carries the value the constructor received as XmResult; a password level of 0
        // is still sent, as 0.
        params.put("unique_id", this.uniqueId);

        // a negative level is not sent
        if (passwordLevel >= 0)
            params.put("password_level", passwordLevel);
    }
}
