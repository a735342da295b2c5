package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's usage events (event, category, label, attributes); written to the SDK log.
 */
public class DATrackUtil {
    public static void trackEvent(String eventId, String category, String label, Map<String, String> attrs) {
        LogUtil.d("track %s %s %s %s", eventId, category, label, attrs);
    }

    /** The server suggested an action for a failure, and what the user did with it. */
    public static void trackSuggestActionOccur(String action, String code, String desc) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("resultcode", code);
        attrs.put("resultdesc", desc);
        trackEvent(action, "suggestAction", action, attrs);
    }
}
