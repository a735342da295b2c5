/*
 * Logs in by mobile number: buildRequest wraps the device id and the mobile in a
 * BattleNetAuthRequest, and onRequestSuccess applies the reply with base params. An optional token
 * set through withToken replaces the token in the server's LoginStateResponse before it is
 * applied.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.BattleNetAuthRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class MobileLoginTask extends BaseLoginTask {

    private String mobile;
    private String token;

    public MobileLoginTask(Activity context, String appId, String key, LoginOption loginOption, String mobile, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);

        this.mobile = mobile;
    }

    /**
     * Returns this for chaining; onRequestSuccess reads the field only after the reply arrives, so
     * it must be set before then.
     */
    public MobileLoginTask withToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext iContext) throws ServerError.ReservedCodeException {

        // Null or empty mobile fails before any network call.
        if (TextUtils.isEmpty(mobile)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }

        return new BattleNetAuthRequest(iContext.userInfo.deviceId, mobile);
    }

    @Override
    protected void onRequestSuccess(RequestContext iContext, LoginStateResponse loginState) {
        // A null or empty token keeps the server's token; for example, withToken("abc") makes
        // loginState.token "abc" before applyResult.
        if (!TextUtils.isEmpty(this.token)) {
            loginState.token = this.token;
        }
        applyResult(iContext, loginState, new MobileBasePayload.BaseParams(loginState), true);
    }
}
