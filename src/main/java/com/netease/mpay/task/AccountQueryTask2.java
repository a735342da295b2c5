package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.OneStepPaymentRequest2;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Pays an order in one step: sends the device's id with the three values given (the caller's
 * account token, order id and channel, in that order), and returns the order's status reply.
 */
public class AccountQueryTask2 extends Request2 {

    private String userId;
    private String token;
    private String phone;

    public AccountQueryTask2(Activity context, String appId, String key, String userId, String token, String phone, ResultCallback2<StatusResponse> callback) {
        super(context, appId, key, callback);

        this.userId = userId;
        this.token = token;
        this.phone = phone;
    }

    protected StatusResponse queryStatus(TaskContext iContext) throws ServerError {
        String deviceId = iContext.getDevice().deviceId;
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        return (StatusResponse) builder.request(new OneStepPaymentRequest2(appId, deviceId, this.userId, token, phone));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return queryStatus(iContext);
    }
}
