package com.netease.mobile.link.net;

import android.text.TextUtils;

import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.LinkRequest;
import com.netease.mobile.link.net.model.BindResult;
import com.netease.mobile.link.net.model.UpdateRequest;

import org.json.JSONObject;

import java.util.Map;

/** Links (or re-links) a phone to the account; a phone linked is kept on the session's account. */
public final class BindTask extends LinkRequest<BindResult> {
    private final UpdateRequest request;

    public BindTask(UpdateRequest request, Callback2<BindResult> callback) {
        super(callback);
        this.request = request;
    }

    @Override
    protected String path() {
        return "/mlink/v1/bind";
    }

    @Override
    protected void fill(Map<String, String> form) {
        form.putAll(request.params.values);
        form.put("action", request.action.code);
        form.put("mobile", request.phone);
        form.put("sms_code", request.smsCode);
        form.put("session_id", request.sessionId);
        form.put("auth_key", request.authKey);
        form.put("config", request.config);
        form.put("cookie", request.cookie);
        form.put("onepass_token", request.token);
        form.put("onepass_secret", request.secret);
        form.put("mode", String.valueOf(request.mode));
        form.put("type", String.valueOf(request.type));
        form.put("flow_type", String.valueOf(request.flowType));
        form.put("sub_flow_type", String.valueOf(request.subFlowType));
    }

    @Override
    protected BindResult parse(JSONObject data) {
        BindResult result = new BindResult();
        result.status = data.optInt("status");
        result.type = data.optInt("type");
        result.mobile = data.optString("mobile");
        LinkAccount account = LinkSession.getInstance().account;
        if (result.status != 1 && account != null && !TextUtils.isEmpty(result.mobile)) {
            account.linkMobile = result.mobile;
            account.type = LinkAccount.TYPE_VALID;
            account.needReverify = false;
            LinkSession.getInstance().setReturnSuccess(true);
        }
        return result;
    }
}
