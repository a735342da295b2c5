/*
 * Declares how a network response is handed on: parse for results, and parseFailure, which also
 * receives an Exception, for errors.
 */
package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import okhttp3.Request;

import org.json.JSONObject;

public interface IParseCallback {
    <T> void parse(FragmentActivity activity, NewBaseResponse<T> response, Request request, JSONObject errBody, INetCallback<T> callback);

    void parseFailure(FragmentActivity activity, NewBaseResponse response, Request request, JSONObject origin, INetCallback callback, Exception e);
}
