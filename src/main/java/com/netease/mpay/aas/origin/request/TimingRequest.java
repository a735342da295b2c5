package com.netease.mpay.aas.origin.request;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.GameEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST to "/client_timing": the periodic play-time report of the entered role, with its online
 * time (timing reason 1).
 */
public class TimingRequest extends GameEventRequest {
    public TimingRequest(String srt, String token, GameEvent event) {
        super(srt, token, 1, "/client_timing", event);
    }

    @Override
    public JSONObject buildBodyJson() {
        JSONObject jo = super.buildBodyJson();
        try {
            jo.put("online_time", gameEvent.onlineTime);
            jo.put("timing_reason", 1);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return jo;
    }
}
