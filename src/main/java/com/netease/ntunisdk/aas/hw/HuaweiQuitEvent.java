/*
 * Builds a POST request to the /client_quit path. The JSON body is the one from EnterRequest, plus
 * the event's quitReason under the key quit_reason.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.request.EnterRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiQuitEvent extends EnterRequest {

    public HuaweiQuitEvent(String baseUrl, String gameId, GameEvent event) {
        super(baseUrl, gameId, "/client_quit", event);
    }

    @Override
    public JSONObject createJSONData() {
        try {
            JSONObject result = super.createJSONData();
            // event is the inherited field. If it is null, this throws a NullPointerException,
            // which is caught below and answered with an empty body.
            result.put("quit_reason", event.quitReason);
            return result;
        } catch (JSONException | NullPointerException e) {
            AasLog.logException(e);
        }
        return new JSONObject();
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
