package com.netease.mobile.link.task;

import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.LinkRequest;
import com.netease.mobile.link.net.model.TokenResult;

import org.json.JSONObject;

import java.util.Map;

/** Asks the service about the account's phones for the action; the answer fills the account. */
public final class LinkRequestTask extends LinkRequest<TokenResult> {
    private final String token;
    private final String action;

    public LinkRequestTask(String token, String action, Callback2<TokenResult> callback) {
        super(callback);
        this.token = token;
        this.action = action;
    }

    @Override
    protected String path() {
        return "/mlink/v1/account";
    }

    @Override
    protected void fill(Map<String, String> form) {
        LinkAccount account = LinkSession.getInstance().account;
        form.putAll(account.getLinkParams().values);
        form.put("token", token);
        form.put("action", action);
        form.put("update_ticket", account.updateTicket);
    }

    @Override
    protected TokenResult parse(JSONObject data) {
        LinkAccount account = LinkSession.getInstance().account;
        account.ticket = data.optString("ticket");
        account.type = data.optInt("type");
        account.linkMobile = data.optString("link_mobile");
        account.historyMobile = data.optString("history_mobile");
        account.needReverify = data.optBoolean("need_reverify");
        account.userName = data.optString("user_name", account.uid);
        account.authKey = data.optString("auth_key");
        account.verifyToken = data.optString("verify_token");
        account.sessionId = data.optString("session_id");
        account.agreementKey = data.optString("agreement_key");
        account.config = data.optString("config");
        TokenResult result = new TokenResult();
        result.ticket = account.ticket;
        return result;
    }
}
