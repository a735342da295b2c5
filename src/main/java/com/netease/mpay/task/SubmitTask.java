/*
 * Sends a sign-and-pay request with the app id, device id, account token and a caller-supplied
 * value, with progress shown. Success means only that the request did not throw.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.SignPayRequest;
import com.netease.mpay.task.base.ResultCallback2;

public class SubmitTask extends Request2 {
    private String value;

    public SubmitTask(Activity context, String appId, String key, String value, ResultCallback2<Void> callback) {
        super(context, appId, key, callback);
        this.value = value;
        showProgress();
    }

    @Override
    protected Void runInBackground(TaskContext state) throws ServerError {
        return submitValue(state);
    }

    protected Void submitValue(TaskContext state) throws ServerError {
        // The response is discarded and any ServerError propagates as the failure; unlike the
        // other requests here, appId comes first and no uid is sent.
        new UrlBuilder<>(context, appId, key)
                .execute(new SignPayRequest(appId, state.getDevice().deviceId, state.getAccount().token, value));
        return null;
    }
}
