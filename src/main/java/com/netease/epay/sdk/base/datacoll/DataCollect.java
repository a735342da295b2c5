package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.DATrackUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects a built data point (category, label, eventId and attributes) into the usage events.
 */
public class DataCollect {
    public static void append(JSONObject point) {
        if (point == null) {
            return;
        }
        Map<String, String> attrs = new HashMap<>();
        JSONObject a = point.optJSONObject("attrs");
        if (a != null) {
            for (Iterator<String> it = a.keys(); it.hasNext(); ) {
                String key = it.next();
                attrs.put(key, a.optString(key));
            }
        }
        DATrackUtil.trackEvent(point.optString("eventId"), point.optString("category"), point.optString("label"), attrs);
    }

    /** Sends the data points held since the last batch. */
    public static void uploadDiskDps() {
        DATrackUtil.uploadPending();
    }
}
