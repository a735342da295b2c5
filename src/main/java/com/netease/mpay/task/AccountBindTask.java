package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.EcardBalanceRequest;
import com.netease.mpay.server.response.PayChannelResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Fires its single request as soon as it is constructed; the callback receives the
 * PayChannelResponse built from the server reply.
 */
public class AccountBindTask extends Request2 {

    private String accountId;
    private String token;

    public AccountBindTask(Activity context, String appId, String key, String accountId, String token, ResultCallback2<PayChannelResponse> callback) {
        super(context, appId, key, callback);

        this.accountId = accountId;
        this.token = token;
    }

    protected PayChannelResponse requestBind(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        // The cast assumes the server reply for this request deserializes as an
        // PayChannelResponse; any other type throws ClassCastException.
        return (PayChannelResponse) builder.request(new EcardBalanceRequest(appId, iContext.getDevice().deviceId, accountId, token));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestBind(iContext);
    }
}
