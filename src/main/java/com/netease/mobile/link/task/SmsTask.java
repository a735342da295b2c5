/*
 * Sends the given link parameters, action and typed mobile number to the mobile-check path. The
 * answer becomes a CheckResponse that holds that same number and the answer's title.
 */
package com.netease.mobile.link.task;

import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.LinkRequest;
import com.netease.mobile.link.net.model.CheckResponse;

import org.json.JSONObject;

import java.util.Map;

/** Checks that the typed phone is the one linked to the account. */
public final class SmsTask extends LinkRequest<CheckResponse> {
    private final LinkAccount.LinkParams params;
    private final String action;
    private final String phone;

    public SmsTask(LinkAccount.LinkParams params, String action, String phone, Callback2<CheckResponse> callback) {
        super(callback);
        this.params = params;
        this.action = action;
        this.phone = phone;
    }

    @Override
    protected String path() {
        return "/mlink/v1/mobile/check";
    }

    @Override
    protected void fill(Map<String, String> form) {
        // The parameters are copied first, so action and mobile, put afterwards, replace any
        // entries with the same name.
        form.putAll(params.values);
        form.put("action", action);
        form.put("mobile", phone);
    }

    @Override
    protected CheckResponse parse(JSONObject data) {
        // title is empty when the answer has none, since optString defaults to an empty string.
        return new CheckResponse(phone, data.optString("title"));
    }
}
