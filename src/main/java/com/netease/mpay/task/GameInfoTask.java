/*
 * Sends a MobileLoginRequest for an account name and returns the MobileLoginResponse. The
 * constructor stores the name and the forceSave flag, then starts the task, and the request is
 * built from the TaskContext's device id.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.MobileLoginRequest;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class GameInfoTask extends Request2<MobileLoginResponse> {
    private String accountName;
    private boolean forceSave;

    public GameInfoTask(Activity context, String appId, String key, String accountName, boolean forceSave, ResultCallback2<MobileLoginResponse> callback) {
        super(context, appId, key, callback);
        this.accountName = accountName;
        this.forceSave = forceSave;

        // Started only after both fields are set, so that requestGameInfo reads the caller's
        // values.
        super.start();
    }

    protected MobileLoginResponse requestGameInfo(TaskContext aHelper) throws ServerError {
        // key is used twice: it configures the UrlBuilder and it is also sent inside the request.
        return new UrlBuilder<MobileLoginResponse>(context, appId, key).fetch(new MobileLoginRequest(aHelper.getDevice().deviceId, accountName, key, forceSave));
    }

    @Override
    protected MobileLoginResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestGameInfo(aHelper);
    }
}
