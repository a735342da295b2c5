/*
 * Logs in with one token through a MostOneAuthRequest and stores the response as a new Account,
 * using a plain BaseParams payload.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.MostOneAuthRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.config.model.MobileBasePayload.BaseParams;

public class TokenLoginTask extends BaseLoginTask {
    private String token;

    public TokenLoginTask(Activity context, String appId, String key, LoginOption options, String token, LoginCallback callback) {
        super(context, appId, key, options, true, callback);

        this.token = token;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) throws ServerError.ReservedCodeException {
        // An empty or null token fails before any request is sent. BaseLoginTask passes this error
        // to handleError, which by default rethrows it.
        if (TextUtils.isEmpty(token)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }
        return new MostOneAuthRequest(rc.userInfo.deviceId, token);
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse) {
        // clearPwd is always true, so with key "login" this login also updates lastLoginTime and
        // loginCount.
        applyResult(rc, loginResponse, new BaseParams(loginResponse), true);
    }
}
