package com.netease.epay.sdk.datac;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.soldier.SoldierHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's usage events (event, category, label, attributes); written to the SDK log, and once
 * init has turned batch posting on, held and posted to the upload address a batch at a time.
 */
public class DATrackUtil {
    private static DataCollectInit config;
    private static JSONArray pending = new JSONArray();

    public static synchronized void init(Context context, DataCollectInit init) {
        config = init;
    }

    public static void trackEvent(String eventId, String category, String label, Map<String, String> attrs) {
        LogUtil.d("track %s %s %s %s", eventId, category, label, attrs);
        synchronized (DATrackUtil.class) {
            if (config == null || !config.batchEnable) {
                return;
            }
            JSONObject point = new JSONObject();
            try {
                point.put("appKey", config.appKey).put("eventId", eventId).put("category", category)
                        .put("label", label).put("attrs", new JSONObject(attrs == null ? new HashMap<String, String>() : attrs));
            } catch (org.json.JSONException e) {
                return;
            }
            pending.put(point);
            if (pending.length() < config.batchSize) {
                return;
            }
        }
        uploadPending();
    }

    /** Posts the events held so far. */
    public static void uploadPending() {
        JSONArray batch;
        synchronized (DATrackUtil.class) {
            if (pending.length() == 0) {
                return;
            }
            batch = pending;
            pending = new JSONArray();
        }
        SoldierHttp.upload(batch.toString(), false);
    }

    /** The server suggested an action for a failure, and what the user did with it. */
    public static void trackSuggestActionOccur(String action, String code, String desc) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("resultcode", code);
        attrs.put("resultdesc", desc);
        trackEvent(action, "suggestAction", action, attrs);
    }
}
