/*
 * Sends a contract query with the session's device id, account uid and token, and returns the
 * boolean response as the task result.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractQueryRequest;
import com.netease.mpay.server.response.BooleanResponse;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Queries contract status for the current account with no progress indicator.
 */
public class StatusQueryTask extends Request2 {
    public StatusQueryTask(Activity context, String appId, String key, ResultCallback2 callback) {
        super(context, appId, key, callback);
        setNoProgress();
    }

    @Override
    protected BooleanResponse runInBackground(TaskContext state) throws ServerError {
        return queryStatus(state);
    }

    /**
     * Needs a current account in the task context, since uid and token are read from it.
     */
    protected BooleanResponse queryStatus(TaskContext state) throws ServerError {
        return new UrlBuilder<BooleanResponse>(context, appId, key)
                .execute(new ContractQueryRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token));
    }
}
