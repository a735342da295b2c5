/*
 * Asks the server to send a verification SMS to a mobile number. The device id, the number and the
 * integer method are sent as form parameters.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class SendVerifySmsRequest extends BaseRequest<Void> {

    String deviceId;
    String mobileNum;
    int method;

    public SendVerifySmsRequest(String deviceId, String mobileNum, int method) {
        super(0, "/api/users/login/mobile2/send_verify_sms");
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.method = method;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile_num", mobileNum));
        // The method is sent as its decimal text, so 2 becomes "2"; which values are valid is left
        // to the callers.
        params.add(new SimpleNameValuePair("method", String.valueOf(method)));
        return params;
    }

}
