package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractQueryRequest;
import com.netease.mpay.server.response.BooleanResponse;
import com.netease.mpay.task.base.ResultCallback;

/**
 * Queries contract status for the current account with no progress indicator, and setSilent is
 * applied.
 */
public class StatusQueryTask extends ServerTask {
    public StatusQueryTask(Activity activity, String cpId, String gameKey, ResultCallback callback) {
        super(activity, cpId, gameKey, callback);
        super.hideProgress();
        super.setSilent();
    }

    @Override
    protected BooleanResponse doRequest(RequestState state) throws ServerError {
        return queryStatus(state);
    }

    /**
     * The raw BooleanResponse goes to the callback without changes, and a null reply is passed on
     * as it is.
     */
    protected BooleanResponse queryStatus(RequestState state) throws ServerError {
        return new UrlBuilder<BooleanResponse>(activity, cpId, gameKey)
                .execute(new ContractQueryRequest(state.getSession().id, account.id, account.token));
    }
}
