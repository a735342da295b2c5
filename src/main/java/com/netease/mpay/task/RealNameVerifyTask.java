package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameFaceTokenRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class RealNameVerifyTask extends ServerTask<MessageResponse> {
    /**
     * Defaults to "on_verify" until setVerifyData replaces it.
     */
    private String action = "on_verify";
    private String realName;
    private String idRegion;
    private String idNum;

    /**
     * Starts in the constructor, so setVerifyData must be called right after it; fields read later
     * by requestVerify may still be null otherwise.
     */
    public RealNameVerifyTask(Activity activity, String gameId, String gameSecret, ResultCallback2 callback) {
        super(activity, gameId, gameSecret, callback);
        super.hideProgress();
        super.start();
    }

    /**
     * Overwrites the action and copies name, region and ID number from detectData; detectData must
     * not be null.
     */
    public RealNameVerifyTask setVerifyData(String action, GLFaceDetectData detectData) {
        this.action = action;
        this.realName = detectData.realname;
        this.idRegion = detectData.idRegion;
        this.idNum = detectData.idNum;
        return this;
    }

    @Override
    protected MessageResponse performServerRequest(Helper aHelper) throws ServerError {
        return requestVerify(aHelper);
    }

    protected MessageResponse requestVerify(Helper aHelper) throws ServerError {
        return new UrlBuilder<MessageResponse>(activity, gameId, source).fetch(new RealnameFaceTokenRequest(aHelper.loadDevice().deviceId, user.uid, user.token, action, realName, idRegion, idNum));
    }
}
