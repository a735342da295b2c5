/*
 * Sends a web-login request for a scanned web token on a background task and returns the server's
 * ScanResponse through Request2's callback, with no progress indicator. The chained setters store
 * the scene and verify code. runInBackground passes them, with the token, into a WebLoginRequest
 * that UrlBuilder fetches, and a ServerError propagates to the base class.
 */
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
    private String scene;

    /**
     * key is fixed to "webLogin". The caller starts the task once its verify code and scene are set.
     */
    public WebLoginTask(Activity context, String appId, String webToken, ResultCallback2 callback) {
        super(context, appId, "webLogin", callback);
        this.webToken = webToken;
        setNoProgress();
    }

    /**
     * The scene the code was scanned in.
     */
    public WebLoginTask withScene(String scene) {
        this.scene = scene;
        return this;
    }

    public WebLoginTask setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    protected ScanResponse requestWebLogin(TaskContext aHelper) throws ServerError {
        // Scene and verify code are sent as last set, and a field never set is passed as null.
        return new UrlBuilder<ScanResponse>(context, appId, key).fetch(new WebLoginRequest(webToken).withScene(scene).withVerifyCode(verifyCode));
    }

    @Override
    protected ScanResponse runInBackground(TaskContext aHelper) throws ServerError {
        return requestWebLogin(aHelper);
    }
}
