/*
 * Sends a MobileLoginInfoRequest for a user name and returns the LoginConfig. The constructor
 * stores the name and the forceSave flag and then starts the task at once. runInBackground hands
 * off to requestAccountQuery, which reads the device id from the TaskContext.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.MobileLoginInfoRequest;
import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class AccountQueryTask extends Request2<LoginConfig> {
    private String userName;
    private boolean forceSave;

    public AccountQueryTask(Activity context, String appId, String key, String userName, boolean forceSave, ResultCallback2<LoginConfig> callback) {
        super(context, appId, key, callback);
        this.userName = userName;
        this.forceSave = forceSave;
        // The fields are assigned before start() so that the request built from them sees userName
        // and forceSave.
        super.start();
    }

    protected LoginConfig requestAccountQuery(TaskContext aHelper) throws ServerError {
        // Uses aHelper.getDevice() rather than loadDevice(), unlike the ServerTask subclasses.
        return new UrlBuilder<LoginConfig>(context, appId, key).fetch(new MobileLoginInfoRequest(aHelper.getDevice().deviceId, userName, key, forceSave));
    }

    @Override
    protected LoginConfig runInBackground(TaskContext aHelper) throws ServerError {
        return requestAccountQuery(aHelper);
    }
}
