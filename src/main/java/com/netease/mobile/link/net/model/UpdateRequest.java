package com.netease.mobile.link.net.model;

import com.netease.mobile.link.ActionType2;
import com.netease.mobile.link.core.LinkAccount;

/**
 * A bind request: the phone and how it is proven (SMS code by flow type, one-pass token and
 * secret with type 1, or the former phone by mode).
 */
public final class UpdateRequest {
    public final LinkAccount.LinkParams params;
    public final ActionType2 action;
    public String phone;
    public String sessionId;
    public int mode;
    public String config;
    public int type;
    public String cookie;
    public String token;
    public String secret;
    public String authKey;
    public int flowType;
    public String smsCode;
    public int subFlowType;

    public UpdateRequest(LinkAccount.LinkParams params, ActionType2 action) {
        this.params = params;
        this.action = action;
    }
}
