/*
 * Sends one HuabeiPaymentRequest with the app id, the device id, the token and the order id, and
 * casts the reply to MessageResponse for the callback. Unlike AccountCheckTask2 and
 * ConfigFetchTask, nothing in the constructor triggers the request.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.HuabeiPaymentRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Sends the token and order id with the current user id and passes the MessageResponse to the
 * callback. The caller starts it with execute().
 */
public class AccountStatusTask extends Request2 {

    private String token;
    private String orderId;

    public AccountStatusTask(Activity context, String appId, String key, String token, String orderId, ResultCallback2<MessageResponse> callback) {
        super(context, appId, key, callback);

        this.token = token;
        this.orderId = orderId;

    }

    protected MessageResponse requestStatus(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        // The device id fills the request's user id position, so no logged-in account is needed.
        String userId = iContext.getDevice().deviceId;
        // A reply of another type makes this cast throw ClassCastException rather than a
        // ServerError.
        return (MessageResponse) builder.request(new HuabeiPaymentRequest(appId, userId, token, orderId));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestStatus(iContext);
    }
}
