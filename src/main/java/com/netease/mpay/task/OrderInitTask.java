/*
 * Sends one OrderInitRequest with the app id, order id, uid, the current account's token and the
 * orientation flag, and the parsed response becomes the task's result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.OrderInitRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Loads the order the checkout shows (its channels for this screen orientation); silent runs show
 * no spinner.
 */
public class OrderInitTask extends Request2<OrderInit> {
    private final String uid;
    private final String orderId;
    private final boolean landscape;

    public OrderInitTask(Activity context, String appId, String key, String uid, String orderId, boolean landscape, ResultCallback2<OrderInit> callback, boolean silent) {
        super(context, appId, key, callback);
        this.uid = uid;
        this.orderId = orderId;
        this.landscape = landscape;
        // Only non-silent runs switch the spinner on; silent runs keep the base class's default.
        if (!silent) {
            showProgress();
        }
    }

    @Override
    protected OrderInit runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        // Without a current account the token is sent as null instead of failing locally. The uid
        // comes from the caller, not from the account.
        return new UrlBuilder<OrderInit>(context, appId, key)
                .request(new OrderInitRequest(appId, orderId, uid, account == null ? null : account.token, landscape));
    }
}
