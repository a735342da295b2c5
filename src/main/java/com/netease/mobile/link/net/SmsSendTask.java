/*
 * Posts a request to send an SMS code to a phone. The form holds the account's common fields, the
 * action code, and the scene and type as decimal text. The answer pairs the phone it was sent to
 * with the service's title.
 */
package com.netease.mobile.link.net;

import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.LinkRequest;
import com.netease.mobile.link.net.model.CheckResponse;

import org.json.JSONObject;

import java.util.Map;

/** Asks the service to send an SMS code to a phone (scene and type tell which step it is for). */
public final class SmsSendTask extends LinkRequest<CheckResponse> {
    private final LinkAccount.LinkParams params;
    private final String action;
    private final String phone;
    private final int scene;
    private final int type;

    public SmsSendTask(LinkAccount.LinkParams params, String action, String phone, int scene, int type,
            Callback2<CheckResponse> callback) {
        super(callback);
        this.params = params;
        this.action = action;
        this.phone = phone;
        this.scene = scene;
        this.type = type;
    }

    @Override
    protected String path() {
        return "/mlink/v1/sms/send";
    }

    @Override
    protected void fill(Map<String, String> form) {
        form.putAll(params.values);
        form.put("action", action);
        form.put("mobile", phone);
        form.put("scene", String.valueOf(scene));
        form.put("type", String.valueOf(type));
    }

    @Override
    protected CheckResponse parse(JSONObject data) {
        // The phone is the one this task sent, not one read from the answer; only the title comes
        // from the service.
        return new CheckResponse(phone, data.optString("title"));
    }
}
