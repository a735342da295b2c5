/*
 * Posts a verify of the account's former phone and returns the phone and message the service
 * answers. The first constructor proves the phone by its number and leaves the SMS code null. The
 * second takes user, action and code from an SmsRequest and leaves the phone null. Because
 * LinkRequest drops null fields, each form carries only one of mobile or sms_code.
 */
package com.netease.mobile.link.net;

import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.LinkRequest;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.model.SmsRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Proves the account's former phone: by the number typed again (or the stored configuration), or
 * by the SMS code sent to it.
 */
public final class PhoneVerifyRequest extends LinkRequest<CheckResponse> {
    private final LinkAccount.LinkParams params;
    private final String user;
    private final String action;
    private final String phone;
    private final String smsCode;

    public PhoneVerifyRequest(LinkAccount.LinkParams params, String user, String action, String phone,
            Callback2<CheckResponse> callback) {
        super(callback);
        this.params = params;
        this.user = user;
        this.action = action;
        this.phone = phone;
        this.smsCode = null;
    }

    public PhoneVerifyRequest(SmsRequest request, Callback2<CheckResponse> callback) {
        super(callback);
        this.params = request.params;
        this.user = request.userName;
        this.action = request.action;
        this.phone = null;
        this.smsCode = request.smsCode;
    }

    @Override
    protected String path() {
        return "/mlink/v1/verify";
    }

    @Override
    protected void fill(Map<String, String> form) {
        form.putAll(params.values);
        form.put("user", user);
        form.put("action", action);
        form.put("mobile", phone);
        form.put("sms_code", smsCode);
    }

    @Override
    protected CheckResponse parse(JSONObject data) {
        // A missing mobile or title comes back from optString as an empty string, not null.
        return new CheckResponse(data.optString("mobile"), data.optString("title"));
    }
}
