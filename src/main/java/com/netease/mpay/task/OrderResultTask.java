package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.TiktokPayRequest;
import com.netease.mpay.server.response.JsonResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Asks the server for the pay params of an order that has no channel page (its only channel is
 * tiktokpay); the checkout hands them to the game bridge.
 */
public class OrderResultTask extends Request2<JsonResponse> {
    private final String token;
    private final String orderId;

    public OrderResultTask(Activity context, String appId, String key, String token, String orderId, ResultCallback2<JsonResponse> callback) {
        super(context, appId, key, callback);
        this.token = token;
        this.orderId = orderId;
    }

    @Override
    protected JsonResponse runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        return new UrlBuilder<JsonResponse>(context, appId, key)
                .request(new TiktokPayRequest(appId, account == null ? null : account.uid, token, orderId, context.getPackageName()));
    }
}
