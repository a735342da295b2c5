package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks how a mobile number may log in to the game: whether it is registered, whether SMS is
 * forced or preferred, and whether the number's owner has accepted the service rules.
 * forceSave asks the server to keep the number for the device's next login.
 */
public class MobileLoginRequest extends BaseRequest<MobileLoginResponse> {
    private final String deviceId;
    private final String mobile;
    private final boolean forceSave;

    public MobileLoginRequest(String deviceId, String mobile, String channel, boolean forceSave) {
        super(GET, "/api/users/login/mobile/info");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.forceSave = forceSave;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile_num", mobile));
        params.add(new SimpleNameValuePair("save", forceSave ? "1" : "0"));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        MobileLoginResponse response = new MobileLoginResponse(getFlag(root, "registered"),
                getFlag(root, "force_sms"), getFlag(root, "prefer_sms"));
        response.serviceRuleAccepted = getFlag(root, "service_rule_accepted");
        return response;
    }
}
