/*
 * Fetches a user's contract sign types. buildParams sends the device id, user id and token to the
 * contract info path, and parseResponse delegates to parseContractInfo. That method turns each
 * entry of user_sign_types into a ChannelItem and adds it to a ChannelListResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractInfoRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;

    public ContractInfoRequest(String deviceId, String userId, String token) {
        super(0, "/api/contract/info");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    /**
     * Entries are read in array order. A missing or empty user_sign_types array yields a response
     * with no channels added. An element that is not a JSON object makes getJSONObject throw
     * JSONException out of this method. Only icon_url goes through the opt helper; the other four
     * fields use the get helpers.
     */
    protected ChannelListResponse parseContractInfo(Context context, JSONObject data) throws JSONException {
        ChannelListResponse resp = new ChannelListResponse();
        JSONArray signTypes = optJSONArray(data, "user_sign_types");
        if (null != signTypes && signTypes.length() > 0) {
            for (int i = 0; i < signTypes.length(); ++i) {
                JSONObject signType = signTypes.getJSONObject(i);
                // the first sign type is marked as the default one
                ChannelListResponse.ChannelItem channel = new ChannelListResponse.ChannelItem(
                        getInt(signType, "sign_type"),
                        getString(signType, "sign_type_name"),
                        optString(signType, "icon_url"), getBoolean(signType, "support_realtime"),
                        i == 0);
                resp.channels.add(channel);
            }
        }
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parseContractInfo(context, data);
    }
}
