/*
 * Maps a screen's event onto DATrackUtil.trackEvent, with action as the event id, biz as the
 * category and page as the label.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A business screen's usage event: business, page, element, action and result.
 */
public class EpayDaTrackUtil {
    public static void trackEvent(String biz, String page, String element, String action, String result, Map<String, String> attrs) {
        // Copies the attributes so the caller's map is never altered; a null map starts empty.
        Map<String, String> all = attrs == null ? new HashMap<>() : new HashMap<>(attrs);
        if (element != null) all.put("element", element);
        if (result != null) all.put("result", result);
        DATrackUtil.trackEvent(action, biz, page, all);
    }
}
