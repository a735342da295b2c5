/*
 * Logs in with an OAuth token. parseToken turns a JSON response into a TokenInfo, which the caller
 * passes to the constructor. buildRequest checks the token and wraps openId and accessToken with
 * the device id in a QqLoginRequest. onRequestSuccess hands the resulting login state to
 * applyResult with a base payload.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.QqLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin extends BaseLoginTask {

    private TokenInfo tokenInfo;

    public static class TokenInfo {
        public String openId;
        public String accessToken;
        public long expiresAt;
    }

    /**
     * Returns null instead of throwing when data is not a JSONObject, when openid, access_token or
     * expires_in is missing, or when expires_in is not a number.
     */
    public static TokenInfo parseToken(Object data) {
        TokenInfo tokenInfo = null;

        try {
            tokenInfo = new TokenInfo();
            JSONObject json = (JSONObject) data;
            tokenInfo.openId = json.getString("openid");
            tokenInfo.accessToken = json.getString("access_token");
            // expires_in is read as a string of seconds and turned into an absolute time in
            // milliseconds: "7200" gives now plus 7,200,000.
            tokenInfo.expiresAt = System.currentTimeMillis() + 1000 * Long.valueOf(json.getString("expires_in"));
        } catch (JSONException | ClassCastException | NullPointerException | NumberFormatException e) {
            Logger2.log(e);
            tokenInfo = null;
        }
        return tokenInfo;
    }

    public OAuthLogin(Activity context, String appId, String key, LoginOption option, TokenInfo tokenInfo, LoginCallback callback) {
        super(context, appId, key, option, true, callback);
        this.tokenInfo = tokenInfo;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) throws ServerError.ReservedCodeException {

        TokenInfo temp = tokenInfo;
        // expiresAt is not checked here; only an absent TokenInfo or an empty openId or
        // accessToken stops the login, with the generic login-failed message.
        if (temp == null ||
                TextUtils.isEmpty(temp.openId) ||
                TextUtils.isEmpty(temp.accessToken)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }

        QqLoginRequest loginRequest = new QqLoginRequest(
                rc.userInfo.deviceId, temp.openId, temp.accessToken
        );

        return loginRequest;
    }

    @Override
    protected void onRequestSuccess(RequestContext requestContext, LoginStateResponse loginState) {
        MobileBasePayload.BaseParams payload = new MobileBasePayload.BaseParams(loginState);

        applyResult(requestContext, loginState, payload, true);

    }

}
