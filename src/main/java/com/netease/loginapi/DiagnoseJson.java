/*
 * Flattens a DiagnoseInfo into a JSON string, copying its fields under fixed keys.
 */
package com.netease.loginapi;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseJson {
    public static String toJson(DiagnoseInfo diagnoseInfo) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("netEnvironment", diagnoseInfo.netEnvironment);
        // domain and networkState are only written when set; the other fields go in as they are.
        if(null != diagnoseInfo.domain) {
            object.put("domain", diagnoseInfo.domain);
        }
        object.put("pingResult", diagnoseInfo.pingResult);
        object.put("traceRouteResult", diagnoseInfo.traceRouteResult);
        object.put("diagnoseStart", diagnoseInfo.diagnoseStart);
        object.put("diagnoseEnd", diagnoseInfo.diagnoseEnd);
        object.put("nsinfo", diagnoseInfo.nsInfo);
        object.put("diagnoseReason", diagnoseInfo.diagnoseReason);
        if(null != diagnoseInfo.networkState) {
            object.put("networkState", diagnoseInfo.networkState);
        }
        // index and processId are always 0 here; org.json removes a key put with a null value, so
        // clientIpPingInfo never appears in the output.
        object.put("index", 0);
        object.put("processId", 0);
        object.put("clientIpPingInfo", null);
        object.put("isProxy", diagnoseInfo.isProxy);
        object.put("diagnoseIp", diagnoseInfo.diagnoseIp);
        return object.toString();
    }
}
