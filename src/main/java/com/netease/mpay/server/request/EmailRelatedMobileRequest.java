/*
 * Sends the account name as a GET parameter. It builds an EmailRelatedMobileResponse from the
 * email echoed back and the related_mobiles array, where each entry gives an id and a mobile.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobileResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the mobiles linked to an e-mail (URS) account, so it can log in by SMS to one of them.
 */
public class EmailRelatedMobileRequest extends BaseRequest<EmailRelatedMobileResponse> {
    private final String account;

    public EmailRelatedMobileRequest(String gameId, String account) {
        // The path holds no game id; the account parameter and the common fields identify the
        // call.
        super(GET, "/api/users/login/urs/related_mobiles");
        this.account = account;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("account", account));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        EmailRelatedMobileResponse response = new EmailRelatedMobileResponse();
        // When the answer has no email, or has it as JSON null, the account that was asked about
        // is used.
        response.email = optString(root, "email", account);
        JSONArray mobiles = optJSONArray(root, "related_mobiles");
        // The null check in the loop condition means a missing array leaves the list as it was;
        // entries that aren't objects are skipped, and an entry's id or mobile may be null.
        for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
            JSONObject item = mobiles.optJSONObject(i);
            if (item != null) {
                response.relatedMobiles.add(new EmailRelatedMobile(optString(item, "id"), optString(item, "mobile")));
            }
        }
        return response;
    }
}
