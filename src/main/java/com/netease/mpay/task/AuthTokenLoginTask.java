/*
 * Logs in with a user id and secret, passing the secret through WidgetUtils.md5GbkHex before it
 * goes into the request with the device id, key and stored ext info; the shared flow in
 * BaseLoginTask sends it and then calls onRequestSuccess.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.AuthTokenLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.config.model.MobilePayload.SmsSourcePayload;
import com.netease.mpay.widget.WidgetUtils;

public class AuthTokenLoginTask extends BaseLoginTask {
    private String userId;
    private String secret;

    public AuthTokenLoginTask(Activity context, String appId, String key, LoginOption options, String userId, String secret, LoginCallback callback) {
        super(context, appId, key, options, true, callback);
        this.userId = userId;
        this.secret = secret;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) {
        return new AuthTokenLoginRequest(rc.userInfo.deviceId, key, userId, WidgetUtils.md5GbkHex(secret),
                rc.session.getConfigStore().getExtInfo(context));
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse) {
        // A new Account is built from the response, and the stored password is cleared only when
        // the server reports the login as not authorized.
        applyResult(rc, loginResponse, new SmsSourcePayload(loginResponse, false), !loginResponse.authorized);
    }
}
