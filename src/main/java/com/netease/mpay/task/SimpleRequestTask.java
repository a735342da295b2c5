/*
 * Sends an Alipay-based real-name verification for a given user id and token, with the Alipay app
 * id and auth code, and returns the server's account info to the callback. The user id and token
 * come from the caller; only the device id comes from the session.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameVerifyByAlipayRequest;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.task.base.ResultCallback2;

public class SimpleRequestTask extends Request2<AccountInfo> {
    private final String userId;
    private final String token;
    private final String alipayAppId;
    private final String authCode;

    public SimpleRequestTask(Activity context, String appId, String key, String userId, String token, String alipayAppId, String authCode, ResultCallback2<AccountInfo> callback) {
        super(context, appId, key, callback);
        this.userId = userId;
        this.token = token;
        this.alipayAppId = alipayAppId;
        this.authCode = authCode;
    }

    @Override
    protected AccountInfo runInBackground(TaskContext state) throws ServerError {
        return new UrlBuilder<AccountInfo>(context, appId, key).execute(new RealnameVerifyByAlipayRequest(state.getDevice().deviceId, userId, token, alipayAppId, authCode));
    }
}
