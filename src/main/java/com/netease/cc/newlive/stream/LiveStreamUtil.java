/*
 * Helpers that build the liveinfo and userinfo JSON sent when a native link task is created or its
 * game type changes. They also provide a debug-only check of LiveItem fields that logs and shows a
 * toast listing every problem found.
 */
package com.netease.cc.newlive.stream;

import android.util.Log;
import android.widget.Toast;

import com.netease.cc.newlive.MelteFenConstants;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.AppConfig2;
import com.netease.cc.newlive.utils.SwitcherConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamUtil {
    /**
     * Switcher values are read on each call. horizontal is 1 only when orientation is 1. On
     * JSONException the result is "{}", because liveinfo is added only after its params are
     * complete; if the userinfo put fails, the result holds liveinfo alone.
     */
    static String buildLiveInfoJson(LiveItem item) {
        JSONObject jsonObject = new JSONObject();
        try {
            LiveConfig config = item.liveConfig;
            JSONObject params = new JSONObject();
            params.put("width", config.getVideoWidth());
            params.put("height", config.getVideoHeight());
            params.put("vbr", config.getVbr());
            params.put("fps", config.getFps());
            params.put("video_quality", config.getVideoQuality());
            params.put("horizontal", config.getOrientation() == 1 ? 1 : 0);
            int num = SwitcherConfig.getSwitcherValueInt(item.context, "enable_udp_stream");
            params.put("enable_udp_stream", num);
            int merge_stream = SwitcherConfig.getSwitcherValueInt(item.context, "merge_stream");
            params.put("enable_merge_stream", merge_stream);
            params.put("conmic", config.getConmic());
            params.put("conmic_ccid", config.getConMicTag());
            params.put("conmic_session_id", config.getConMicSessionId());
            jsonObject.put("liveinfo", params);
            jsonObject.put("userinfo", item.stats.toJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Does nothing outside debug mode. It collects every failing check into one message: capture
     * type -1 (checked only in screen-live mode), an empty client type, and an empty or "unknown"
     * src.
     */
    public static void verifyIntegrity(LiveItem item) {
        if (!AppConfig2.debugMode) {
            return;
        }

        StringBuffer invalid = new StringBuffer();
        if (item.engineConfig.getCaptureMode() == MelteFenConstants.CAPTURE_MODE.SCREEN_LIVE) {
            if (item.stats.captureType == -1) {
                invalid.append("invalid capture type ").append(item.stats.captureType).append("\n");
            }
        }

        if (item.stats.clientType.isEmpty()) {
            invalid.append("invalid client type ").append(item.stats.clientType).append("\n");
        }

        if (item.stats.src.isEmpty() || item.stats.src.equals("unknown")) {
            invalid.append("invalid src ").append(item.stats.src).append("\n");
        }

        if (!invalid.toString().isEmpty()) {
            Log.e("[Verify]", "Integrity Error " + invalid.toString());
            Toast.makeText(item.context, invalid.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
