/*
 * Builds a GET request to the client query endpoint and turns its JSON reply into an
 * AasQueryResult. A static helper assembles the URL from the path and an encoded query string
 * before the superclass constructor runs, so it cannot use instance state. On fetch, parseResponse
 * passes the raw response to parseQueryResult. That method first lets checkResponse inspect the
 * response and then copies four integer fields from the body. Headers ask for JSON and carry the
 * shared user agent.
 */
package com.netease.ntunisdk.aas.request;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class ClientQueryRequest extends AasRequest {
    public ClientQueryRequest(String host, String gameId, String clientLoginSn, String sdkUid, String loginChannel, String platform, String username) {
        super(host, gameId, buildQueryUrl("/client_query_aas", clientLoginSn, sdkUid, loginChannel, platform, username));
    }

    /**
     * An empty or null login serial or username is left out of the query, while sdkuid,
     * login_channel and platform are always added. If building the query throws, the bare path is
     * returned, so the request still goes out without parameters.
     */
    private static String buildQueryUrl(String path, String clientLoginSn, String sdkUid, String loginChannel, String platform, String username) {
        try {
            ArrayList params = new ArrayList<>();
            if (!TextUtils.isEmpty(clientLoginSn)) {
                params.add(new KeyValuePair("client_login_sn", clientLoginSn));
            }
            params.add(new KeyValuePair("sdkuid", sdkUid));
            params.add(new KeyValuePair("login_channel", loginChannel));
            params.add(new KeyValuePair("platform", platform));
            if (!TextUtils.isEmpty(username)) {
                params.add(new KeyValuePair("username", username));
            }
            return path + "?" + AasUtils.buildQuery(params);
        } catch (Exception e) {
            AasLog.logException(e);
            return path;
        }
    }

    private static AasQueryResult parseQueryResult(UrlResponse urlResponse) {
        checkResponse(urlResponse);
        AasQueryResult aasQueryResult = new AasQueryResult();
        try {
            // optInt gives 0 for a missing or non-numeric key. A body that is not valid JSON is
            // logged, and every field stays at its default, so the caller gets a result with code
            // 0 instead of an exception.
            JSONObject json = new JSONObject(new String(urlResponse.content));
            aasQueryResult.aasGuide = json.optInt("aas_guide");
            aasQueryResult.ageRange = json.optInt("age_range");
            aasQueryResult.code = json.optInt("code");
            aasQueryResult.subcode = json.optInt("subcode");
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return aasQueryResult;
    }

    @Override
    public final HashMap<String, String> createHeaders() {
        HashMap<String, String> map = new HashMap<>();
        addUserAgent(map);
        map.put("Content-type", "application/x-www-form-urlencoded");
        map.put("Accept", "application/json");
        return map;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    @Override
    public final Object parseResponse(UrlResponse urlResponse) {
        return parseQueryResult(urlResponse);
    }
}
