/*
 * Sends one status request per run; queryDeposit must be called before the task runs, because it
 * switches which request class is built.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.DepositQueryRequest;
import com.netease.mpay.server.request.OrderQueryRequest;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Asks the server for the status of a pay order of the logged-in account; silent runs show no
 * spinner.
 */
public class OrderQueryTask extends Request2<StatusResponse> {
    private final String orderId;
    /**
     * False by default, so an ordinary order query is sent unless queryDeposit sets this first.
     */
    private boolean deposit;

    public OrderQueryTask(Activity context, String appId, String key, String orderId, boolean silent, ResultCallback2<StatusResponse> callback) {
        super(context, appId, key, callback);
        this.orderId = orderId;
        // Silent runs turn the spinner off here; other runs keep the base class's default.
        if (silent) {
            setNoProgress();
        }
    }

    /**
     * The order is a top-up (deposit) order.
     */
    public void queryDeposit() {
        deposit = true;
    }

    @Override
    protected StatusResponse runInBackground(TaskContext ctx) throws ServerError {
        Account account = ctx.getAccount();
        // A missing account gives a null token, which is still sent.
        String token = account == null ? null : account.token;
        // The order query receives orderId twice, in its second and fourth arguments, while the
        // deposit query receives it once.
        return new UrlBuilder<StatusResponse>(context, appId, key)
                .request(deposit ? new DepositQueryRequest(appId, orderId, token) : new OrderQueryRequest(appId, orderId, token, orderId));
    }
}
