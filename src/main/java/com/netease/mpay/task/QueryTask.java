/*
 * Sends a PaymentRequest2 built from the app id, the uid of the context's current account, a user
 * name and a user token, and returns the parsed MessageResponse as the task result. The
 * constructor neither prepares nor starts the task, so the caller must do so.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.PaymentRequest2;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class QueryTask extends Request2<MessageResponse> {
    private String userName;
    private String userToken;

    public QueryTask(Activity context, String appId, String key, String userName, String userToken,
                     ResultCallback2<MessageResponse> callback) {
        super(context, appId, key, callback);
        this.userName = userName;
        this.userToken = userToken;
    }

    protected MessageResponse requestData(TaskContext args) throws ServerError {
        UrlBuilder<MessageResponse> urlBuilder = new UrlBuilder<>(context, appId, key);
        // args.getAccount() must return an account when this runs, because its uid is read
        // directly.
        PaymentRequest2 request = new PaymentRequest2(appId, args.getAccount().uid, userName, userToken);
        return urlBuilder.execute(request);
    }

    @Override
    protected Object runInBackground(TaskContext args) throws ServerError {
        return requestData(args);
    }
}
