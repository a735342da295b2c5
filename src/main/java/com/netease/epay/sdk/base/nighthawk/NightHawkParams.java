package com.netease.epay.sdk.base.nighthawk;

import org.json.JSONObject;

/** One failure report of the NightHawk monitor: the module it is about, its level, code and message. */
public class NightHawkParams {
    public String source;
    public String level;
    public String errorCode;
    public String errorMsg;

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source).put("level", level).put("errorCode", errorCode).put("errorMsg", errorMsg)
                    .put("happenTime", System.currentTimeMillis());
        } catch (org.json.JSONException e) {
            // the keys are fixed and the values text
        }
        return json;
    }
}
