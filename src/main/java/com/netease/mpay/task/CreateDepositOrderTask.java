package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.DepositOrderRequest;
import com.netease.mpay.server.response.DepositOrder;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Creates a deposit order and starts at once; the callback receives the DepositOrder from the
 * server.
 */
public class CreateDepositOrderTask extends Request2 {

    private String username;
    private String password;
    private int type;
    private String extra;
    private Boolean flag;

    public CreateDepositOrderTask(Activity context, String appId, String key, String username, String password, int type, String extra, Boolean flag, ResultCallback2<DepositOrder> callback) {
        super(context, appId, key, callback);

        this.username = username;
        this.password = password;
        this.type = type;
        // A null extra is normalized to an empty string, so the request never carries null for it.
        this.extra = extra == null ? "" : extra;
        // Kept as a boxed Boolean, so null is passed through to the request as well.
        this.flag = flag;

    }

    protected DepositOrder createOrder(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        return (DepositOrder) builder.request(new DepositOrderRequest(appId, iContext.getDevice().deviceId, username, password, type, extra, flag));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return createOrder(iContext);
    }
}
