/*
 * Sends an EmailRelatedMobileRequest as soon as the task is constructed and returns the
 * EmailRelatedMobileResponse. runInBackground hands off to requestUrsLogin, which ignores the
 * TaskContext entirely.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.EmailRelatedMobileRequest;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobileResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Looks up the mobile number tied to an email account; the request carries only appId and
 * accountId, no device or user token.
 */
public class UrsLoginTask extends Request2<EmailRelatedMobileResponse> {
    private String accountId;

    public UrsLoginTask(Activity context, String appId, String key, String accountId, ResultCallback2<EmailRelatedMobileResponse> callback) {
        super(context, appId, key, callback);
        // accountId is set before start() so that the request built in requestUrsLogin sees it.
        this.accountId = accountId;
        super.start();
    }

    protected EmailRelatedMobileResponse requestUrsLogin(TaskContext aHelper) throws ServerError {
        // appId is sent inside the request body as well as being used to configure the UrlBuilder.
        return new UrlBuilder<EmailRelatedMobileResponse>(context, appId, key).fetch(new EmailRelatedMobileRequest(appId, accountId));
    }

    @Override
    protected EmailRelatedMobileResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestUrsLogin(aHelper);
    }
}
