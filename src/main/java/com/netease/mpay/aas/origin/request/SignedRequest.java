/*
 * Carries a prebuilt string body in place of form params, setting it as UTF-8 bytes for method 1
 * and rebuilding the URL for method 0.
 */
package com.netease.mpay.aas.origin.request;

import android.text.TextUtils;

import com.netease.mpay.widget.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SignedRequest extends HttpRequest {

    private String body;

    public SignedRequest(int method, String url, HashMap<String, String> headers, String body) {
        // Params are null; the payload is held only in body.
        super(method, url, headers, null);
        this.body = body;
    }

    @Override
    protected RequestBody2 buildRequestBody() throws UnsupportedEncodingException {
        RequestBody2 requestBody = new RequestBody2();
        requestBody.url = this.url;
        requestBody.body = null;
        // An empty body leaves requestBody.body null. Other methods keep the URL unchanged with no
        // body.
        if (this.method == 1) {
            if (!TextUtils.isEmpty(this.body)) {
                requestBody.body = body.getBytes("UTF-8");
            }
        } else if (this.method == 0) {
            requestBody.url = buildUrl();
        }
        return requestBody;
    }
}
