package com.netease.mpay.task;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.DeviceTicketRequest;
import com.netease.mpay.server.response.MessageResponse;

/**
 * Requests a device ticket for the stored device. It is only sent once start or submit is called.
 */
public class RefreshUserTask extends PayRequestUtil.Request2<MessageResponse> {

    public RefreshUserTask(Activity activity, String channelId, String appId, ResultCallback2<MessageResponse> callback) {
        super(activity, channelId, appId, callback);
        super.setLoginOptional();
    }

    public RefreshUserTask start() {
        super.submit();
        return this;
    }

    protected MessageResponse requestRefresh(RequestParams params) throws ServerError {
        return (MessageResponse) new UrlBuilder<>(activity, gameId, appId).send(new DeviceTicketRequest(params.getStoredDevice()));
    }

    /**
     * Routes submit through start. start calls super.submit, so this does not recurse.
     */
    @Override
    public Request2 submit() {
        return start();
    }

    @Override
    protected MessageResponse performRequest(RequestParams params) throws ServerError {
        return requestRefresh(params);
    }
}
