/*
 * Builds one JSON object of device facts for the risk check. createRiskInfo writes model, brand,
 * OS release and API level, and adds screen size and locale only when an activity is given. toJson
 * returns that same object.
 */
package com.netease.epay.sdk.base.risk_info;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** What the device tells of itself for the server's risk check (model, system, screen, locale). */
public class RiskInfo {
    private final JSONObject info = new JSONObject();

    public static RiskInfo createRiskInfo(Activity activity) {
        RiskInfo riskInfo = new RiskInfo();
        try {
            riskInfo.info.put("model", Build.MODEL);
            riskInfo.info.put("brand", Build.BRAND);
            riskInfo.info.put("osVersion", Build.VERSION.RELEASE);
            riskInfo.info.put("sdkInt", Build.VERSION.SDK_INT);
            // Without an activity there are no Resources to read, so screen and locale are left
            // out; a 1080 by 2340 screen is stored as "1080x2340".
            if (activity != null) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                riskInfo.info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
                riskInfo.info.put("locale", activity.getResources().getConfiguration().locale.toString());
            }
        } catch (JSONException e) {
            // A put that fails returns the object with the keys written before it, so callers
            // still get a partly filled RiskInfo.
            return riskInfo;
        }
        return riskInfo;
    }

    public JSONObject toJson() {
        // Returns the held object itself, so changes made by the caller show in later calls.
        return info;
    }
}
