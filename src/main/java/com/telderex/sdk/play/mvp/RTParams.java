/*
 * Holds one snapshot of real-time stream statistics, built by parseFromMap from a map of named
 * string values.
 */
package com.telderex.sdk.play.mvp;

import com.ralmevex.common.utils.NumberUtils;

import java.util.Map;
import java.util.Set;

public class RTParams {
    public int lossRate;
    public int kbps;
    public int fps;
    public int rtt;
    public int frameWidth;
    public int frameHeight;

    @Override
    public String toString() {
        return "RTParams{" +
                "lossRate=" + lossRate +
                ", kbps=" + kbps +
                ", fps=" + fps +
                ", rtt=" + rtt +
                ", frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                '}';
    }

    /**
     * Matches keys without regard to case and ignores unknown ones; each recognised value goes
     * through NumberUtils.parseInt with 0 as the fallback, and absent keys leave a field at 0. The
     * lsDelay key fills rtt. If the map holds two spellings of one key, such as FPS and fps,
     * whichever the map yields last wins.
     */
    public static RTParams parseFromMap(Map<String, String> params) {
        RTParams rtParams = new RTParams();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            if (key.equalsIgnoreCase("Loss")) {
                rtParams.lossRate = NumberUtils.parseInt(entry.getValue(), 0);
            } else if(key.equalsIgnoreCase("bitrate")) {
                // Bitrate text is reduced to its digits first, so "1200 kbps" parses as 1200.
                rtParams.kbps = NumberUtils.parseInt(trimChar(entry.getValue()), 0);
            } else if(key.equalsIgnoreCase("FPS")) {
                rtParams.fps = NumberUtils.parseInt(entry.getValue(), 0);
            } else if(key.equalsIgnoreCase("lsDelay")) {
                rtParams.rtt = NumberUtils.parseInt(entry.getValue(), 0);
            } else if(key.equalsIgnoreCase("frameWidth")) {
                rtParams.frameWidth = NumberUtils.parseInt(entry.getValue(), 0);
            } else if(key.equalsIgnoreCase("frameHeight")) {
                rtParams.frameHeight = NumberUtils.parseInt(entry.getValue(), 0);
            }
        }
        return rtParams;
    }

    /**
     * Keeps every digit wherever it appears and drops everything else, so "1.5M" becomes "15" and
     * "-300" becomes "300"; a null string throws.
     */
    private static String trimChar(String str) {
        StringBuilder sbResult = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                sbResult.append(str.charAt(i));
            }
        }
        return sbResult.toString();
    }
}
