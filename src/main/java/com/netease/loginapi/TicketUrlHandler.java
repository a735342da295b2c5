/*
 * Result handler that lets a token-to-ticket response build its authorized URL from home and error
 * URLs and a domain. Each value falls back to a fixed default when empty. handle casts without
 * checking, so any other response type throws ClassCastException. It returns false.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RToken2Ticket;

/**
 * ticket url builder handler
 */
public class TicketUrlHandler extends ResultHandler {

    public String homeUrl;
    public String errorUrl;
    public String domain;

    public TicketUrlHandler(String homeUrl, String errorUrl, String domain) {
        // A null or empty argument selects the default; the same rule applies to the next two
        // fields.
        this.homeUrl = TextUtils.isEmpty(homeUrl) ? "http://reg.mail.example/Main.jsp" : homeUrl;
        this.errorUrl = TextUtils.isEmpty(errorUrl) ? "http://reg.mail.example/error.jsp" : errorUrl;
        this.domain = TextUtils.isEmpty(domain) ? "mail.example" : domain;
    }

    @Override
    public boolean handle(Object responseObject, URSAPIBuilder param, int reqHash, Object extra) {
        final RToken2Ticket response = (RToken2Ticket) responseObject;
        response.buildAuthorizedUrl(this.homeUrl, this.errorUrl, this.domain);
        return false;
    }
}
