package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.OrderIndexRequest;
import com.netease.mpay.server.response.AuthSession;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Resolves a scanned pay code (a user id and data id) to the session its order is paid under.
 */
public class OrderIndexTask extends Request2<AuthSession> {
    private final String uid;
    private final String dataId;

    public OrderIndexTask(Activity context, String appId, String uid, String dataId, ResultCallback2<AuthSession> callback) {
        super(context, appId, "webPay", callback);
        this.uid = uid;
        this.dataId = dataId;
    }

    @Override
    protected AuthSession runInBackground(TaskContext ctx) throws ServerError {
        return new UrlBuilder<AuthSession>(context, appId, key).fetch(new OrderIndexRequest(uid, dataId));
    }
}
