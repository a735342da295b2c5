package com.netease.mpay.task;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.response.MessageResponse;

/**
 * Answers locally with the stored device id, without a network request. Login is optional, and the
 * task submits in its constructor.
 */
public class CurrentUserTask extends PayRequestUtil.Request2<MessageResponse> {
    public CurrentUserTask(Activity activity, String channel, String appId, ResultCallback2<MessageResponse> callback) {
        super(activity, channel, appId, callback);
        super.setLoginOptional();
        super.submit();
    }

    protected MessageResponse requestCurrentUser(RequestParams params) throws ServerError {
        Device device = params.getStoredDevice();
        // Assumes a stored device exists, since device is dereferenced without a null check.
        return new MessageResponse(device.deviceId);
    }

    @Override
    protected MessageResponse performRequest(RequestParams params) throws ServerError {
        return requestCurrentUser(params);
    }
}
