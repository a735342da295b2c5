package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ExternalPayCallbackRequest;
import com.netease.mpay.task.base.Request2;

/**
 * Reports an external web payment for an order under the fixed channel "webPay", with caching
 * disabled.
 */
public class WebPayTask extends Request2<Void> {
    private String orderNo;
    private String productId;
    private int payType;

    public WebPayTask(Activity activity, String gameId,  String orderNo, String productId, int payType) {
        super(activity, gameId, "webPay", null);
        this.orderNo = orderNo;
        this.productId = productId;
        this.payType = payType;
        super.setupSession();
        super.disableCache();
    }

    @Override
    protected Void doRequest(RequestScope scope) throws ServerError {
        UrlBuilder<Void> urlBuilder = new UrlBuilder<Void>(context, gameId, "webPay");
        // No response body is used. Success means only that no ServerError was thrown.
        urlBuilder.request(new ExternalPayCallbackRequest(orderNo, productId, payType));
        return null;
    }

}
