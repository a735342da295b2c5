/*
 * Queries order data for a user id and token by sending a QrcodeQueryRequest through UrlBuilder in
 * the background step, and returns the parsed OrderResponse as the task result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.QrcodeQueryRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class AccountInfoTask extends Request2<OrderResponse> {
    private String userId;
    private String token;

    public AccountInfoTask(Activity context, String appId, String key, String userId, String token,
                           ResultCallback2<OrderResponse> callback) {
        super(context, appId, key, callback);
        // prepare runs before the fields are assigned and the constructor does not call start, so
        // the caller must start the task; userId and token are read only later, in requestData.
        prepare();
        this.userId = userId;
        this.token = token;
    }

    protected OrderResponse requestData(TaskContext args) throws ServerError {
        UrlBuilder<OrderResponse> urlBuilder = new UrlBuilder<>(context, appId, key);
        QrcodeQueryRequest request = new QrcodeQueryRequest(appId, userId, token);
        return urlBuilder.execute(request);
    }

    @Override
    protected Object runInBackground(TaskContext args) throws ServerError {
        return requestData(args);
    }

}
