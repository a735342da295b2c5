/*
 * Builds a POST request to the /client_timing_huawei path. The JSON body is the one from
 * EnterRequest plus three keys: online_time and timing_reason are fixed values, and duration comes
 * from the constructor.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.request.EnterRequest;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiTimingEvent extends EnterRequest {

    private final long duration;

    public HuaweiTimingEvent(String baseUrl, String gameId, GameEvent event, long duration) {
        super(baseUrl, gameId, "/client_timing_huawei", event);
        this.duration = duration;
    }

    @Override
    public JSONObject createJSONData() {
        try {
            JSONObject result = super.createJSONData();
            // Only duration changes between instances. The other two keys are always written with
            // these literals.
            result.put("online_time", 0);
            result.put("duration", this.duration);
            result.put("timing_reason", 1);
            return result;
        } catch (JSONException | NullPointerException e) {
            // Any failure is logged and gives an empty JSON object, never null.
            AasLog.logException(e);
        }
        return new JSONObject();
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
