/*
 * Submits a user's real name, ID number, phone, a type value and an extra string, together with
 * the app id and the session's device id. runInBackground sends them in one request through
 * UrlBuilder, and the base class passes the resulting ResultResponse, or the ServerError, to the
 * callback.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ExtraInfoRequest;
import com.netease.mpay.server.response.ResultResponse;

public class ExtraInfoSubmitTask extends Request2<ResultResponse> {
    private String realName;
    private String idNumber;
    private String phone;
    private int type;
    private String extra;

    public ExtraInfoSubmitTask(Activity context, String appId, String key, String realName, String idNumber, String phone, int type, String extra, ResultCallback2<ResultResponse> callback) {
        super(context, appId, key, callback);
        this.realName = realName;
        this.idNumber = idNumber;
        this.phone = phone;
        this.type = type;
        this.extra = extra;
    }

    protected ResultResponse requestExtraInfo(TaskContext params) throws ServerError {
        // The values are sent exactly as given to the constructor. Nothing here checks for empty
        // or null, so any validation happens on the server.
        return (ResultResponse) new UrlBuilder<>(context, appId, key).send(new ExtraInfoRequest(appId, params.getDevice().deviceId, this.realName, this.idNumber, this.phone, this.type, this.extra));
    }

    @Override
    protected ResultResponse runInBackground(TaskContext params) throws ServerError {
        return requestExtraInfo(params);
    }
}
