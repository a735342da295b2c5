/*
 * Sends one EpayPaymentRequest with the app id, the device id, the token and the order id, and
 * returns the ErrorResponse to the callback. When the reply is empty, the device secret is turned
 * into a String and passed through encodeBase64Url. The result is stored in the reply's encodedKey
 * before delivery. Nothing in the constructor starts the task.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.EpayPaymentRequest;
import com.netease.mpay.server.response.ErrorResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.WidgetUtils;

/**
 * Sends the token and order id; an empty reply gets the encoded device key added.
 */
public class ProfileFetchTask extends Request2 {

    private String token;
    private String orderId;

    public ProfileFetchTask(Activity context, String appId, String key, String token, String orderId, ResultCallback2<ErrorResponse> callback) {
        super(context, appId, key, callback);

        this.token = token;
        this.orderId = orderId;

    }

    protected ErrorResponse requestDetail(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        String userId = iContext.getDevice().deviceId;
        ErrorResponse response = (ErrorResponse) builder.request(new EpayPaymentRequest(appId, userId, token, orderId));
        // response is dereferenced here, so a null reply would throw NullPointerException; a
        // non-empty reply keeps the encodedKey it already holds.
        if (response.isEmpty()){
            response.encodedKey = WidgetUtils.encodeBase64Url(new String(iContext.getDevice().secret));
        }
        return response;
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestDetail(iContext);
    }
}
