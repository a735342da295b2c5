/*
 * Posts a periodic timing report to the client timing endpoint. It extends the EnterRequest JSON
 * body with the event's online time and a timing reason that is always 1.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimingRequest extends EnterRequest {
    public TimingRequest(String host, String gameId, GameEvent gameEvent) {
        super(host, gameId, "/client_timing", gameEvent);
    }

    @Override
    public final JSONObject createJSONData() {
        JSONObject data = super.createJSONData();
        // A failed put is logged, and the partly filled body is still returned and sent.
        try {
            data.put("online_time", this.event.onlineTime);
            data.put("timing_reason", 1);
        } catch (JSONException e) {
            AasLog.logException(e);
        }
        return data;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
