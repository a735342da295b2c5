package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.WebLoginRequest;
import com.netease.mpay.server.response.ScanResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class WebLoginTask extends Request2<ScanResponse> {

    private String webToken;
    private String verifyCode;

    /**
     * gameSecret is fixed to "webLogin". The task starts before setVerifyCode can be called, so
     * any verifyCode set afterwards may arrive too late for the request.
     */
    public WebLoginTask(Activity activity, String gameId, String webToken, ResultCallback2 callback) {
        super(activity, gameId, "webLogin", callback);
        this.webToken = webToken;
        super.start();
        super.hideProgress();
    }

    public WebLoginTask setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    protected ScanResponse requestWebLogin(Helper aHelper) throws ServerError {
        // verifyCode may be null when setVerifyCode was never called.
        return new UrlBuilder<ScanResponse>(activity, gameId, source).fetch(new WebLoginRequest(webToken).withVerifyCode(verifyCode));
    }

    @Override
    protected ScanResponse performRequest(Helper aHelper) throws ServerError {
        return requestWebLogin(aHelper);
    }
}
