/*
 * Posts a quit event to the client quit endpoint. It reuses the JSON body built by EnterRequest
 * and adds the event's quit reason and online time to it.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuitRequest extends EnterRequest {
    public QuitRequest(String host, String gameId, GameEvent gameEvent) {
        super(host, gameId, "/client_quit", gameEvent);
    }

    @Override
    public final JSONObject createJSONData() {
        JSONObject data = super.createJSONData();
        // If either put fails, the error is logged and the body built so far is still sent.
        try {
            data.put("quit_reason", this.event.quitReason);
            data.put("online_time", this.event.onlineTime);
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
