/*
 * Asks the server for a device ticket using the session's device and returns the MessageResponse
 * to the callback. start is overridden to return this task's own type, and submit goes through
 * start, so both entry points run the same request.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.DeviceTicketRequest;
import com.netease.mpay.server.response.MessageResponse;

public class RefreshUserTask extends Request2<MessageResponse> {

    public RefreshUserTask(Activity context, String appId, String key, ResultCallback2<MessageResponse> callback) {
        super(context, appId, key, callback);
        // The task is created without starting; the caller must call start or submit.
        super.setLoginOptional();
    }

    /**
     * This override returns this, so a caller can create, start and keep the typed task in a
     * single expression.
     */
    public RefreshUserTask start() {
        super.start();
        return this;
    }

    protected MessageResponse requestRefresh(TaskContext params) throws ServerError {
        // The whole Device object is handed to the request, not only its id.
        return (MessageResponse) new UrlBuilder<>(context, appId, key).send(new DeviceTicketRequest(params.getDevice()));
    }

    /**
     * Routes submit through start. start calls super.start, so this does not recurse.
     */
    public Request2 submit() {
        return start();
    }

    @Override
    protected MessageResponse runInBackground(TaskContext params) throws ServerError {
        return requestRefresh(params);
    }
}
