/*
 * Logs in with a single code through the BaseLoginTask flow. buildRequest rejects an empty code
 * and otherwise sends it with the session's device id. On success, the response is stored with
 * base params through applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.DouyinAuthRequest;
import com.netease.mpay.server.response.LoginStateResponse;

public class SimpleLoginTask extends BaseLoginTask {

    private String code;

    public SimpleLoginTask(Activity context, String appId, String key, LoginOption loginOption, String code, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);
        this.code = code;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext ctx) throws ServerError.ReservedCodeException {
        // An empty code fails before any request is sent, with the generic login-failed message.
        if (TextUtils.isEmpty(code)) {
            throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_failed));
        }
        return new DouyinAuthRequest(ctx.userInfo.deviceId,code);
    }

    @Override
    protected void onRequestSuccess(RequestContext ctx, LoginStateResponse response) {

        // Unlike CredentialLoginTask, this task leaves the response's loginType as the server sent
        // it.
        MobileBasePayload.BaseParams loginParams = new MobileBasePayload.BaseParams(response);
        applyResult(ctx, response, loginParams, true);
    }
}
