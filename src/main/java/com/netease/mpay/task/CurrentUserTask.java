/*
 * Produces a MessageResponse that wraps the session's device id, without any server request. The
 * constructor calls start itself, so building the task already runs it, and callers must not start
 * it again.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.response.MessageResponse;

public class CurrentUserTask extends Request2<MessageResponse> {
    public CurrentUserTask(Activity context, String appId, String key, ResultCallback2<MessageResponse> callback) {
        super(context, appId, key, callback);
        super.setLoginOptional();
        start();
    }

    protected MessageResponse requestCurrentUser(TaskContext params) throws ServerError {
        Device device = params.getDevice();
        // The result is built locally from the session's device; only the device id is taken from
        // it.
        return new MessageResponse(device.deviceId);
    }

    @Override
    protected MessageResponse runInBackground(TaskContext params) throws ServerError {
        return requestCurrentUser(params);
    }
}
