/*
 * Sends a RealnameFaceTokenRequest carrying the signed-in account's uid and token together with an
 * action and the name, region and id number copied from a GLFaceDetectData. The progress display
 * is turned off, and the caller starts the task after optionally calling setVerifyData.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameFaceTokenRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class RealNameVerifyTask extends Request2<MessageResponse> {
    /**
     * If setVerifyData is never called, the request goes out with this default action, and
     * realName, idRegion and idNum stay null.
     */
    private String action = "on_verify";
    private String realName;
    private String idRegion;
    private String idNum;

    /**
     * Sent by start(), after setVerifyData when the request carries verify data.
     */
    public RealNameVerifyTask(Activity context, String appId, String key, ResultCallback2 callback) {
        super(context, appId, key, callback);
        setNoProgress();
    }

    /**
     * Returns this so that it can be chained before start(). detectData must be non-null, because
     * its fields are read directly.
     */
    public RealNameVerifyTask setVerifyData(String action, GLFaceDetectData detectData) {
        this.action = action;
        this.realName = detectData.realname;
        this.idRegion = detectData.idRegion;
        this.idNum = detectData.idNum;
        return this;
    }

    @Override
    protected MessageResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestVerify(aHelper);
    }

    protected MessageResponse requestVerify(TaskContext aHelper) throws ServerError {
        // All verify fields are read at request time, so they must be set before the task runs.
        return new UrlBuilder<MessageResponse>(context, appId, key).fetch(new RealnameFaceTokenRequest(aHelper.getDevice().deviceId, aHelper.getAccount().uid, aHelper.getAccount().token, action, realName, idRegion, idNum));
    }
}
