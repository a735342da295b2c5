package com.netease.epay.sdk.base.qconfig;

import org.json.JSONException;
import org.json.JSONObject;

/** A config answer: its items by name ("configs"), each item's JSON or text. */
public class SdkDmConfigs {
    public JSONObject configs;

    static SdkDmConfigs parse(String body) {
        SdkDmConfigs result = new SdkDmConfigs();
        try {
            result.configs = new JSONObject(body).optJSONObject("configs");
        } catch (JSONException e) {
            return null;
        }
        return result;
    }
}
