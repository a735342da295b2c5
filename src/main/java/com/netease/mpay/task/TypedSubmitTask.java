/*
 * Sends a contract priority request of the given type for the session's account, with progress
 * shown. The response is ignored and runInBackground returns null.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractPriorityRequest;
import com.netease.mpay.task.base.ResultCallback2;

public class TypedSubmitTask extends Request2 {
    int type;

    public TypedSubmitTask(Activity context, String appId, String key, int type, ResultCallback2<Void> callback) {
        super(context, appId, key, callback);
        this.type = type;
        showProgress();
    }

    @Override
    protected Void runInBackground(TaskContext state) throws ServerError {
        return submitType(state);
    }

    protected Void submitType(TaskContext state) throws ServerError {
        // Only a thrown ServerError signals failure; any returned response is dropped.
        new UrlBuilder<Void>(context, appId, key)
                .execute(new ContractPriorityRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token, type));
        return null;
    }
}
