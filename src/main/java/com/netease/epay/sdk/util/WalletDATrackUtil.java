/*
 * Sends wallet events to DATrackUtil under the fixed category "wallet", joining page and label,
 * e.g. "home" and "click" become "home/click".
 */
package com.netease.epay.sdk.util;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * The wallet screens' usage events.
 */
public class WalletDATrackUtil {
    public static void trackCommonData(String eventId, String page, String label, Map<String, String> attrs) {
        DATrackUtil.trackEvent(eventId, "wallet", page + "/" + label, attrs);
    }
}
