/*
 * Notifies the server that an external payment finished for one order, product and pay type,
 * returning no result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ExternalPayCallbackRequest;
import com.netease.mpay.task.base.Request2;

/**
 * Reports an external web payment for an order under the fixed key "webPay", with caching
 * disabled.
 */
public class WebPayTask extends Request2<Void> {
    private String orderNo;
    private String productId;
    private int payType;

    public WebPayTask(Activity context, String appId,  String orderNo, String productId, int payType) {
        super(context, appId, "webPay", null);
        this.orderNo = orderNo;
        this.productId = productId;
        this.payType = payType;
        // The callback passed to the base class is null, and login is made optional right after
        // construction.
        super.setLoginOptional();
    }

    @Override
    protected Void runInBackground(TaskContext scope) throws ServerError {
        UrlBuilder<Void> urlBuilder = new UrlBuilder<Void>(context, appId, "webPay");
        // The request goes through sendWithRefresh with true instead of request, and its response
        // is not kept.
        urlBuilder.sendWithRefresh(new ExternalPayCallbackRequest(orderNo, productId, payType), true);
        return null;
    }

}
