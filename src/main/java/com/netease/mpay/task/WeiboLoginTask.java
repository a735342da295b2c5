/*
 * Logs in with a Weibo OAuth2 access token. buildRequest checks the token object, then its uid and
 * access token, and builds a WeiboAuthRequest from the appId, device id, uid and access token.
 * onRequestSuccess applies the reply with plain base params.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.WeiboAuthRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboLoginTask extends BaseLoginTask {

    private Oauth2AccessToken token;

    public WeiboLoginTask(Activity context, String appId, String key, LoginOption loginOption, Oauth2AccessToken token, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);

        this.token = token;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext iContext) throws ServerError.ReservedCodeException {

        // Checked first, so getUid and getAccessToken are never called on null.
        if (token == null) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }

        String userId = token.getUid();
        String accessToken = token.getAccessToken();
        // An empty uid or an empty access token fails with the same login-failed message, before
        // any network call.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }

        // Unlike the other token login tasks here, this request also takes the appId.
        return new WeiboAuthRequest(appId, iContext.userInfo.deviceId, userId, accessToken);
    }

    @Override
    protected void onRequestSuccess(RequestContext iContext, LoginStateResponse loginState) {
        applyResult(iContext, loginState, new MobileBasePayload.BaseParams(loginState), true);
    }
}
