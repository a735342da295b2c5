/*
 * Builds an error report as a JSON object with one pair for each put.
 */
package com.privilin.hmcp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error the play reports: code, message, root cause... as key/value pairs.
 */
public class ErrorInfo {

    private final JSONObject mJson = new JSONObject();

    public ErrorInfo put(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            // A pair that org.json rejects is logged and dropped; put still returns this, so calls
            // can chain.
            LogUtils.e("ErrorInfo", "no value for " + key);
        }
        return this;
    }

    public JSONObject toJson() {
        try {
            // Returns a copy parsed from the text, so changes a caller makes do not reach this
            // info.
            return new JSONObject(mJson.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
