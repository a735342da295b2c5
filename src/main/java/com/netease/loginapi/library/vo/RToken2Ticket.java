package com.netease.loginapi.library.vo;

import android.net.Uri;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

/** A web ticket for the logged-in account, and the URL that logs a browser in with it. */
public class RToken2Ticket extends URSBaseResponse {
    protected String ticket;
    protected String authorizedUrl;

    @Override
    protected void readData(JSONObject json) {
        ticket = json.optString("ticket");
    }

    /** The ticket login URL: goes on to home, or to error when the ticket fails, for the domain. */
    public void buildAuthorizedUrl(String home, String error, String domain) {
        authorizedUrl = new Uri.Builder().scheme("https").authority(URSdk.host).path("/services/ticketlogin")
                .appendQueryParameter("ticket", ticket).appendQueryParameter("url", home)
                .appendQueryParameter("url2", error).appendQueryParameter("domains", domain).build().toString();
    }

    public String getAuthorizedUrl() {
        return authorizedUrl;
    }

    @Override
    public Object getExposedData(boolean success) {
        return new WebTicket(ticket);
    }
}
