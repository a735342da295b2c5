/*
 * Parses a response text holding a JSON object into public token fields: state, description, rank,
 * time, key, domain and token.
 */
package com.netease.mpay.server.response.token;

import com.netease.mpay.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SecureTokenResponse extends BaseResponse {
    public String state;
    public String desc;
    public long rank;
    public long time;
    public String key;
    public String domain;
    public String token;

    public SecureTokenResponse(String responseText) throws JSONException {
        JSONTokener tokener = new JSONTokener(responseText);
        // The cast throws a ClassCastException when the top-level value of the text is not a JSON
        // object, for example an array.
        JSONObject response = (JSONObject) tokener.nextValue();

        // Absent keys don't throw here: optString falls back to an empty string and optLong falls
        // back to 0.
        state = response.optString("state");
        desc = response.optString("desc");
        rank = response.optLong("rank");
        time = response.optLong("time");
        key = response.optString("key");
        domain = response.optString("domain");
        token = response.optString("token");
    }
}
