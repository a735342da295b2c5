package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractInfoRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Task that fetches contract info for the logged-in user and delivers it as a ChannelListResponse.
 */
public class AccountCheckTask extends ServerTask<ChannelListResponse> {
    public AccountCheckTask(Activity activity, String gameId, String gameSecret, boolean immediately, ResultCallback2<ChannelListResponse> callback) {
        super(activity, gameId, gameSecret, callback);
        // When immediately is false, the task still starts at construction, through startQuietly
        // instead of start.
        if (immediately) {
            super.start();
        } else {
            startQuietly();
        }
    }

    @Override
    protected ChannelListResponse performServerRequest(Helper aHelper) throws ServerError {
        return requestAccount(aHelper);
    }

    protected ChannelListResponse requestAccount(Helper aHelper) throws ServerError {
        return new UrlBuilder<ChannelListResponse>(activity, gameId, source).fetch(new ContractInfoRequest(aHelper.loadDevice().deviceId, user.uid, user.token));
    }
}
