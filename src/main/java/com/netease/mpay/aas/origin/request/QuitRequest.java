package com.netease.mpay.aas.origin.request;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.GameEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST to "/client_quit": the role leaves, with the quit reason and its online time.
 */
public class QuitRequest extends GameEventRequest {
    public QuitRequest(String srt, String token, GameEvent event) {
        super(srt, token, 1, "/client_quit", event);
    }

    @Override
    public JSONObject buildBodyJson() {
        JSONObject jo = super.buildBodyJson();
        try {
            jo.put("quit_reason", gameEvent.quitReason);
            jo.put("online_time", gameEvent.onlineTime);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return jo;
    }
}
