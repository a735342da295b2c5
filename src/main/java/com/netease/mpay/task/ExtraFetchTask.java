/*
 * Exchanges a code for a TokenResponse. runInBackground sends a request built from the session's
 * device id and the code through UrlBuilder with this task's app id and key, and the base class
 * passes the response to the callback.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.DouyinInfoRequest;
import com.netease.mpay.server.response.TokenResponse;

public class ExtraFetchTask extends Request2<TokenResponse> {

    /**
     * The code is set once in the constructor and sent as given; there is no empty check here.
     */
    private final String code;

    public ExtraFetchTask(Activity context, String appId, String key, String code, ResultCallback2<TokenResponse> callback) {
        super(context, appId, key, callback);
        this.code = code;
    }

    protected TokenResponse requestToken(TaskContext params) throws ServerError {
        return (TokenResponse) new UrlBuilder<>(context, appId, key).send(new DouyinInfoRequest(params.getDevice().deviceId, code));
    }

    @Override
    protected TokenResponse runInBackground(TaskContext params) throws ServerError {
        return requestToken(params);
    }
}
