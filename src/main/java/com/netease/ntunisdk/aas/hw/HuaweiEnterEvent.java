/*
 * Builds a POST request to the /client_enter_huawei path. The JSON body is the one EnterRequest
 * builds, plus the duration passed to the constructor.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.request.EnterRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiEnterEvent extends EnterRequest {

    private final long duration;

    public HuaweiEnterEvent(String baseUrl, String gameId, GameEvent event, long duration) {
        super(baseUrl, gameId, "/client_enter_huawei", event);
        this.duration = duration;
    }

    @Override
    public JSONObject createJSONData() {
        try {
            JSONObject result = super.createJSONData();
            result.put("duration", this.duration);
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
