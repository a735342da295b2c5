/*
 * Logs in with a Facebook access token and an external user id through the BaseLoginTask flow.
 * buildRequest reads the token string and sends it with the app id, the device id and the user id.
 * On success, the response is stored with base params through applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.FacebookLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class FacebookLoginTask extends BaseLoginTask {

    private String extUserId;

    private AccessToken accessToken;

    public FacebookLoginTask(Activity context, String appId, String key, LoginOption lp, String extUserId, AccessToken accessToken, LoginCallback callback) {
        super(context, appId, key, lp, false, callback);
        this.extUserId = extUserId;
        this.accessToken = accessToken;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext ctx) throws ServerError.ReservedCodeException {
        // The token string is read when the request is built, not in the constructor. accessToken
        // itself must be non-null, because it is dereferenced here without a check.
        String realToken = accessToken.getToken();
        // An empty token fails before sending, with the login-expired message, so the caller can
        // ask the user to log in again.
        if (TextUtils.isEmpty(realToken)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        return new FacebookLoginRequest(appId, ctx.userInfo.deviceId, extUserId, realToken);
    }

    @Override
    protected void onRequestSuccess(RequestContext ctx, LoginStateResponse response) {
        MobileBasePayload.BaseParams loginParams = new MobileBasePayload.BaseParams(response);
        applyResult(ctx, response, loginParams, true);
    }
}
