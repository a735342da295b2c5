/*
 * Logs in again with a saved account. buildRequest looks up the account by sessionId in the
 * session's account store, rejects a missing or tokenless entry with the login-expired message,
 * and builds a TokenLoginRequest from the device id, uid, token, client id and secret, the session
 * udid and rememberMe. onRequestSuccess picks the payload by login type before calling
 * applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.config.model.MobilePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.TokenLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class TokenLoginTask2 extends BaseLoginTask {

    private String sessionId;
    private String clientId;
    private String clientSecret;
    private boolean rememberMe;

    public TokenLoginTask2(Activity context, String appId, String key, LoginOption loginOption, String sessionId, String clientId, String clientSecret, boolean rememberMe, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);

        this.sessionId = sessionId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.rememberMe = rememberMe;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext iContext) throws ServerError.ReservedCodeException {

        Account session = iContext.session.accounts().find(sessionId);
        if (session == null
                || TextUtils.isEmpty(session.token)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        return new TokenLoginRequest(iContext.userInfo.deviceId, session.uid, session.token, clientId, clientSecret, iContext.session.getUdid(context), rememberMe);
    }

    @Override
    protected void onRequestSuccess(RequestContext iContext, LoginStateResponse loginState) {
        MobileBasePayload.BaseParams baseParams;
        boolean showSecurityCloseTip = true;
        // Login type 7 is answered with an SMS payload
        if (7 == loginState.loginType) {
            baseParams = new MobilePayload.SmsSourcePayload(loginState, true);
            // For example, mobileBindStatus 1 gives false, and any other value gives true.
            showSecurityCloseTip = 1 != loginState.mobileBindStatus;
        } else {
            // Set before the params are built, so both the params and the loginState given to
            // applyResult carry autoLogin as true.
            loginState.autoLogin = true;
            baseParams = new MobileBasePayload.BaseParams(loginState);
        }

        applyResult(iContext, loginState, baseParams, showSecurityCloseTip);
    }
}
