package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractPriorityRequest;
import com.netease.mpay.task.base.ResultCallback;

/**
 * Sends the contract priority type for the current account; the reply body is discarded.
 */
public class TypedSubmitTask extends ServerTask {
    int type;

    public TypedSubmitTask(Activity activity, String cpId, String gameKey, int type, ResultCallback<Void> callback) {
        super(activity, cpId, gameKey, callback);
        this.type = type;
        showProgress();
    }

    @Override
    protected Void doRequest(RequestState state) throws ServerError {
        return submitType(state);
    }

    protected Void submitType(RequestState state) throws ServerError {
        new UrlBuilder<>(activity, cpId, gameKey)
                .execute(new ContractPriorityRequest(state.getSession().id, account.id, account.token, type));
        return null;
    }
}
