/*
 * Logs in with an app key and secret through a LoginBySmsRequest, with optional extra data sent as
 * its upsms ticket. The response is stored as a new Account through the shared base flow.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.LoginBySmsRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.config.model.MobilePayload.SmsSourcePayload;

public class ThirdPartyLoginTask extends BaseLoginTask {
    private String appKey;
    private String secret;
    private String extraData;

    public ThirdPartyLoginTask(Activity context, String appId, String key, LoginOption options, String appKey, String secret, LoginCallback callback) {
        super(context, appId, key, options, true, callback);

        this.appKey = appKey;
        this.secret = secret;
    }

    /**
     * Returns this for chaining. It must be called before the task runs; otherwise extraData stays
     * null when the request is built.
     */
    public ThirdPartyLoginTask setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) {
        return new LoginBySmsRequest(rc.userInfo.deviceId, appKey, secret)
                .setUpsmsTicket(extraData);
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse) {
        // The stored password is cleared only when the response is not authorized.
        applyResult(rc, loginResponse, new SmsSourcePayload(loginResponse, true), !loginResponse.authorized);
    }
}
