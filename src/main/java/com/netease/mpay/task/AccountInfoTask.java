package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.QrcodeQueryRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Queries with user id and token through a QrcodeQueryRequest.
 */
public class AccountInfoTask extends Request2<OrderResponse> {
    private String userId;
    private String token;

    public AccountInfoTask(Activity activity, String appId, String appSecret, String userId, String token,
                           ResultCallback2<OrderResponse> callback) {
        super(activity, appId, appSecret, callback);
        // Called before the fields are set, so prepare must not depend on them.
        prepare();
        this.userId = userId;
        this.token = token;
    }

    protected OrderResponse requestData(RequestArgs args) throws ServerError {
        UrlBuilder<OrderResponse> urlBuilder = new UrlBuilder<>(activity, appId, channel);
        QrcodeQueryRequest request = new QrcodeQueryRequest(appId, userId, token);
        return urlBuilder.execute(request);
    }

    @Override
    protected Object runInBackground(RequestArgs args) throws ServerError {
        return requestData(args);
    }

}
