package com.netease.mobile.link.core;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game account the screens work on: what the game handed over (uid, login token, update
 * ticket, role) and what the service said of its phones.
 */
public final class LinkAccount {
    /** type: no phone linked, a phone linked and nothing to do, or a phone linked that needs action. */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VALID = 1;
    public static final int TYPE_ACTION = 2;

    public String uid = "";
    public String token = "";
    public String ticket = "";
    public String roleId = "";
    public String hostId = "";
    public int type = -1;
    public String linkMobile = "";
    public String inputedLinkMobile = "";
    public String historyMobile = "";
    public String phoneType = "";
    public String ydPreNum = "";
    public String updateTicket = "";
    public boolean needReverify;
    public boolean logout;
    public String phone = "";
    public String sessionId = "";
    public String config = "";
    public String agreementKey = "";
    public String userName = "";
    public String authKey = "";
    public String verifyToken = "";

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return type == TYPE_VALID && !TextUtils.isEmpty(linkMobile);
    }

    public LinkParams getLinkParams() {
        return new LinkParams(this);
    }

    /** The account's part of every request. */
    public static final class LinkParams {
        public final Map<String, String> values = new LinkedHashMap<>();

        LinkParams(LinkAccount account) {
            LinkSession session = LinkSession.getInstance();
            values.put("app_id", session.appId);
            values.put("app_channel", session.appChannel);
            values.put("login_channel", session.loginChannel);
            values.put("uid", account.uid);
            values.put("token", account.token);
            values.put("ticket", account.ticket);
            values.put("role_id", account.roleId);
            values.put("host_id", account.hostId);
        }
    }
}
