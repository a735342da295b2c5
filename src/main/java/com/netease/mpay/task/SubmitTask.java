package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.SignPayRequest;
import com.netease.mpay.task.base.ResultCallback;

/**
 * Submits value as a sign-pay request and returns no data; success just means no ServerError was
 * thrown.
 */
public class SubmitTask extends ServerTask {
    private String value;

    public SubmitTask(Activity activity, String cpId, String gameKey, String value, ResultCallback<Void> callback) {
        super(activity, cpId, gameKey, callback);
        this.value = value;
        showProgress();
    }

    @Override
    protected Void doRequest(RequestState state) throws ServerError {
        return submitValue(state);
    }

    protected Void submitValue(RequestState state) throws ServerError {
        new UrlBuilder<>(activity, cpId, gameKey)
                .execute(new SignPayRequest(cpId, state.getSession().id, account.token, value));
        return null;
    }
}
