/*
 * Logs in with a third-party token: buildRequest turns the token and device id into a
 * WeixinAuthRequest, and onRequestSuccess applies the returned LoginStateResponse with plain base
 * params.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.WeixinAuthRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class ThirdPartyTokenLoginTask extends BaseLoginTask {

    private String token;

    public ThirdPartyTokenLoginTask(Activity context, String appId, String key, LoginOption loginOption, String token, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);

        this.token = token;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext iContext) throws ServerError.ReservedCodeException {

        // Both null and empty tokens fail before any network call, with the generic login-failed
        // message.
        if (TextUtils.isEmpty(token)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }

        return new WeixinAuthRequest(iContext.userInfo.deviceId, token);
    }

    @Override
    protected void onRequestSuccess(RequestContext iContext, LoginStateResponse loginState) {
        // Always passes true as the last argument, which TokenLoginTask2 computes as
        // showSecurityCloseTip.
        applyResult(iContext, loginState, new MobileBasePayload.BaseParams(loginState), true);
    }
}
