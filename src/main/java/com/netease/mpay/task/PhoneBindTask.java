/*
 * Sends an AppealUrlRequest that pairs the signed-in account's uid and token with a given mobile
 * number, and returns the MessageResponse. The constructor turns the progress display off and does
 * not start the task.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AppealUrlRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class PhoneBindTask extends Request2<MessageResponse> {
    private String mobile;

    public PhoneBindTask(Activity context, String appId, String key, String mobile, ResultCallback2<MessageResponse> callback) {
        super(context, appId, key, callback);
        this.mobile = mobile;
        // The constructor disables the progress display and leaves start() to the caller.
        setNoProgress();
    }

    @Override
    protected MessageResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestPhoneBind(aHelper);
    }

    protected MessageResponse requestPhoneBind(TaskContext aHelper) throws ServerError {
        return new UrlBuilder<MessageResponse>(context, appId, key).fetch(new AppealUrlRequest(aHelper.getDevice().deviceId, aHelper.getAccount().uid, aHelper.getAccount().token, mobile));
    }
}
