package com.netease.epay.sdk.base.hybrid.common;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONObject;

/**
 * Handles one kind of page call (its command): reads the call's JSON, does the work, answers.
 */
public abstract class FinanceHandler<T extends BaseMsg> {
    protected String command;

    protected abstract T buildMsgFromJson(JSONObject jsonObject);

    protected abstract void handleRequest(WebView webView, Context context, T msg, JsCallback jsCallback);

    public void handle(WebView webView, Context context, String command, JSONObject json, JsCallback jsCallback) {
        this.command = command;
        handleRequest(webView, context, buildMsgFromJson(json), jsCallback);
    }

    /** The answer to the page: its code and the result data, if any. */
    protected FinanceRep createRep(int code, JSONObject result) {
        FinanceRep rep = FinanceRep.createRep(String.valueOf(code), null, command);
        rep.result = result;
        return rep;
    }
}
