/*
 * fetch sequences an API call. It runs prepareFetch, builds the URL with encoded queries appended,
 * builds the POST body and the headers, and lets the optional signer see them. It then sends
 * through UrlRequest and has parseResponse turn the answer into T. A DNS result set beforehand
 * makes the send go to that address. Any send failure becomes an ApiCallException with code -1.
 */
package com.netease.ntunisdk.core.model;

import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An API call: a subclass says where and what to send; fetch sends it and returns the parsed
 * answer. A JSON request sends createJSONData() as its body, any other one the form createData();
 * createQueries() goes into the URL. The sign handler, when there, signs the URL with the body (or
 * with the query string for a GET).
 */
public abstract class Request<T> {
    /**
     * Null unless set before fetch; it is passed to UrlRequest.send so the host is reached by IP.
     */
    private ResolveDnsResult resolveDnsResult;

    public abstract String getUrl();

    public abstract UrlMethod getMethod();

    public abstract boolean isJSON();

    public abstract ArrayList<KeyValuePair> createData();

    public abstract ArrayList<KeyValuePair> createQueries();

    public abstract HashMap<String, String> createHeaders();

    public abstract void prepareFetch();

    public abstract T parseResponse(UrlResponse response);

    public JSONObject createJSONData() {
        return new JSONObject();
    }

    protected UrlRequest.XSignHandler createXSignHandler() {
        return null;
    }

    public void setResolveDnsResult(ResolveDnsResult result) {
        this.resolveDnsResult = result;
    }

    public T fetch() {
        // Runs first so a subclass can set up state that getUrl and the create methods read.
        prepareFetch();
        String url = getUrl();
        String query = encode(createQueries());
        if (query.length() > 0) {
            // Joins with & when the URL already has a query: /pay?a=1 plus b=2 gives /pay?a=1&b=2.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        String body = null;
        if (getMethod() == UrlMethod.POST) {
            // A GET sends no body, even if createData has pairs.
            body = isJSON() ? createJSONData().toString() : encode(createData());
        }
        HashMap<String, String> headers = createHeaders();
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        UrlRequest.XSignHandler signHandler = createXSignHandler();
        if (signHandler != null) {
            // The signer gets the final URL and the body, or the query string for a GET. Headers
            // it adds are sent, because this same map goes to send.
            signHandler.handleXSign(headers, url, body == null ? query : body);
        }
        UrlResponse response;
        try {
            response = UrlRequest.send(getMethod(), url, headers, body == null ? null : body.getBytes("UTF-8"),
                    resolveDnsResult);
        } catch (Exception e) {
            // Wrapping keeps the failure unchecked. A null exception message becomes the text
            // "null".
            throw new ApiCallException(new ApiError(-1, String.valueOf(e.getMessage())));
        }
        // Answers with any status reach parseResponse, which decides whether the status is an
        // error.
        return parseResponse(response);
    }

    private static String encode(ArrayList<KeyValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        // Null pairs give an empty string: fetch then adds no '?' and a form POST sends an empty
        // body.
        if (pairs == null) {
            return "";
        }
        try {
            for (KeyValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder uses form encoding, so a space becomes + and each pair is written as
                // name=value.
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
