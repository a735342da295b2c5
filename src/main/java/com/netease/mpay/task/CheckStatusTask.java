/*
 * Sends a ContractUnsignRequest with the session's device id, the account uid and token, and the
 * stored authType, then completes with a null result, so callers learn only whether the request
 * succeeded or raised a ServerError.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractUnsignRequest;
import com.netease.mpay.task.base.ResultCallback2;

public class CheckStatusTask extends Request2<Void> {
    int authType;

    public CheckStatusTask(Activity context,String appId, String key, int authType, ResultCallback2<Void> callback) {
        super(context,appId, key, callback);
        this.authType=authType;
    }

    @Override
    protected Void runInBackground(TaskContext scope) throws ServerError {
        UrlBuilder<Void> urlBuilder = new UrlBuilder<Void>(context, appId, key);
        urlBuilder.request(new ContractUnsignRequest(scope.getDevice().deviceId, scope.getAccount().uid,
                scope.getAccount().token, authType));
        return null;
    }
}
