package com.netease.mobile.link.net.model;

import com.netease.mobile.link.core.LinkAccount;

/** Verify the account's former phone by the SMS code sent to it. */
public final class SmsRequest {
    public final LinkAccount.LinkParams params;
    public final String userName;
    public final String action;
    public String smsCode;

    public SmsRequest(LinkAccount.LinkParams params, String userName, String action) {
        this.params = params;
        this.userName = userName;
        this.action = action;
    }
}
