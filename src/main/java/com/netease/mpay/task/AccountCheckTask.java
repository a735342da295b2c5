/*
 * Requests a ChannelListResponse for the signed-in account by sending a ContractInfoRequest built
 * from the TaskContext's device id, account uid and token. It sends this through a UrlBuilder set
 * up with this task's context, appId and key, and starts itself when constructed.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractInfoRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class AccountCheckTask extends Request2<ChannelListResponse> {
    public AccountCheckTask(Activity context, String appId, String key, boolean immediately, ResultCallback2<ChannelListResponse> callback) {
        super(context, appId, key, callback);
        // This class does not override start(), so both branches reach Request2's start(). They
        // differ only if a subclass overrides start(), and only the else branch would call that
        // override.
        if (immediately) {
            super.start();
        } else {
            start();
        }
    }

    @Override
    protected ChannelListResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestAccount(aHelper);
    }

    protected ChannelListResponse requestAccount(TaskContext aHelper) throws ServerError {
        return new UrlBuilder<ChannelListResponse>(context, appId, key).fetch(new ContractInfoRequest(aHelper.getDevice().deviceId, aHelper.getAccount().uid, aHelper.getAccount().token));
    }
}
