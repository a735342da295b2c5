package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.DepositOrderRequest;
import com.netease.mpay.server.response.DepositOrder;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Creates a deposit order once the caller starts it; the callback receives the DepositOrder from
 * the server.
 */
public class CreateDepositOrderTask extends Request2 {

    private String sessionToken;
    private String price;
    private int referType;
    private String payOrderId;
    private Boolean landscape;

    public CreateDepositOrderTask(Activity context, String appId, String key, String sessionToken, String price, int referType, String payOrderId, Boolean landscape, ResultCallback2<DepositOrder> callback) {
        super(context, appId, key, callback);

        this.sessionToken = sessionToken;
        this.price = price;
        this.referType = referType;
        // A null payOrderId is normalized to an empty string, so the request never carries null for it.
        this.payOrderId = payOrderId == null ? "" : payOrderId;
        // Kept as a boxed Boolean, so null is passed through to the request as well.
        this.landscape = landscape;

    }

    protected DepositOrder createOrder(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        return (DepositOrder) builder.request(new DepositOrderRequest(appId, iContext.getDevice().deviceId, sessionToken, price, referType, payOrderId, landscape));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return createOrder(iContext);
    }
}
