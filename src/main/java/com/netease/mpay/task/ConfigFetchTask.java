/*
 * Sends one TenpayPaymentRequest with the app id, the device id, the token and the order id. The
 * reply, cast to AccountCredentialResponse, is passed to the callback. The request goes out as
 * soon as the constructor finishes.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.TenpayPaymentRequest;
import com.netease.mpay.server.response.AccountCredentialResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Asks for the QQ wallet pay page of an order and
 * returns it as the AccountCredentialResponse.
 * Starts on construction.
 */
public class ConfigFetchTask extends Request2 {

    private String token;
    private String orderId;

    public ConfigFetchTask(Activity context, String appId, String key, String token, String orderId, ResultCallback2<AccountCredentialResponse> callback) {
        super(context, appId, key, callback);

        this.token = token;
        this.orderId = orderId;
        // start must stay after the two assignments, since runInBackground reads token and
        // orderId.
        super.start();

    }

    protected AccountCredentialResponse requestConfig(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        // The device id is sent in the request's user id position.
        String userId = iContext.getDevice().deviceId;
        return (AccountCredentialResponse) builder.request(new TenpayPaymentRequest(appId, userId, token, orderId));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestConfig(iContext);
    }
}
