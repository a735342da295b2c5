/*
 * Builds the login-by-SMS request. The mobile number goes to the bindable base along with the
 * path, and addParams adds the device id, the number and one credential field to the parameter
 * list.
 */
package com.netease.mpay.server.request;

import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class LoginBySmsRequest extends BindableRequest {
    String deviceId;
    String mobileNum;
    String smsCode;
    String upsmsTicket;

    public LoginBySmsRequest(String deviceId, String mobileNum, String smsCode) {
        super("/api/users/login/mobile2/login_by_sms", mobileNum);
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.smsCode = smsCode;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile_num", mobileNum));
        // When a non-empty upsms ticket has been set, it replaces the SMS code entirely and
        // sms_code is not sent at all; otherwise the code from the constructor is sent.
        params.add(TextUtils.isEmpty(upsmsTicket) ? new SimpleNameValuePair("sms_code", smsCode)
                : new SimpleNameValuePair("upsms_ticket", upsmsTicket));
    }

    /**
     * Returns this so the call can be chained after the constructor; passing null or an empty
     * string leaves sms_code in use.
     */
    public LoginBySmsRequest setUpsmsTicket(String upsmsTicket) {
        this.upsmsTicket = upsmsTicket;
        return this;
    }
}
