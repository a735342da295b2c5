/*
 * Sends a ProfileRequest for a given Account and returns the ProfileResponse. The request carries
 * the device id, the mobile that MobilePayload extracts from that account, and the account's
 * token.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.MobilePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ProfileRequest;
import com.netease.mpay.server.response.ProfileResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class BindAccountTask2 extends Request2<ProfileResponse> {
    private Account bindInfo;

    public BindAccountTask2(Activity context, String appId, String key, Account info, ResultCallback2<ProfileResponse> callback) {
        super(context, appId, key, callback);
        // The constructor stores the account but does not start the task, so the caller must call
        // start() itself.
        this.bindInfo = info;
    }

    protected ProfileResponse requestBindInfo(TaskContext aHelper) throws ServerError {
        // bindInfo must be non-null here, because its token field is read directly.
        return new UrlBuilder<ProfileResponse>(context, appId, key).fetch(new ProfileRequest(aHelper.getDevice().deviceId, MobilePayload.getMobile(bindInfo), bindInfo.token));
    }

    @Override
    protected ProfileResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestBindInfo(aHelper);
    }
}
