/*
 * Parses a JSON string into four card image URLs, an app and an SDK variant each for valid and
 * invalid cards.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PrePayImage {

    public String appValidCardUrl;
    public String appInvalidCardUrl;
    public String sdkValidCardUrl;
    public String sdkInvalidCardUrl;

    public PrePayImage(String s) {
        // A null string leaves all four fields null, and so does JSON that fails to parse, which
        // is reported through ExceptionUtil instead.
        if (s != null) {
            try {
                JSONObject jo = new JSONObject(s);
                // optString gives an empty string, not null, when a key is absent.
                appValidCardUrl = jo.optString("appValidCardUrl");
                appInvalidCardUrl = jo.optString("appInvalidCardUrl");
                sdkValidCardUrl = jo.optString("sdkValidCardUrl");
                sdkInvalidCardUrl = jo.optString("sdkInvalidCardUrl");
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP0131");
            }
        }
    }

}
