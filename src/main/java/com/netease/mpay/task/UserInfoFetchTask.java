/*
 * Sends one OneStepPaymentRequest with the app id, the device id, the token and the order id. It
 * then sets the reply's encodedKey from the device secret before returning it to the callback.
 * Unlike ProfileFetchTask, it adds the key to every reply, not only to an empty one. The
 * constructor does not start the task.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.OneStepPaymentRequest;
import com.netease.mpay.server.response.EmptyResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.WidgetUtils;

/**
 * Sends the token and order id and adds the device key to the response before it reaches the
 * callback.
 */
public class UserInfoFetchTask extends Request2 {

    private String token;
    private String orderId;

    public UserInfoFetchTask(Activity context, String appId, String key, String token, String orderId, ResultCallback2<EmptyResponse> callback) {
        super(context, appId, key, callback);

        this.token = token;
        this.orderId = orderId;
    }

    protected EmptyResponse requestProfile(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        String userId = iContext.getDevice().deviceId;
        EmptyResponse response = (EmptyResponse) builder.request(new OneStepPaymentRequest(appId, userId, token, orderId));
        // This overwrites any encodedKey the server reply carried, and a null reply would throw
        // NullPointerException here.
        response.encodedKey = WidgetUtils.encodeBase64Url(new String(iContext.getDevice().secret));
        return response;
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestProfile(iContext);
    }
}
