package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.RealnameVerifyByAlipayRequest;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.task.base.RequestTask;
import com.netease.mpay.task.base.ResultCallback;

/**
 * Sends an Alipay auth code for realname verification and returns the resulting AccountInfo
 * through the callback.
 */
public class SimpleRequestTask extends RequestTask<AccountInfo> {
    private final String userId;
    private final String token;
    private final String alipayAppId;
    private final String authCode;

    public SimpleRequestTask(Activity activity, String cpId, String gameKey, String userId, String token, String alipayAppId, String authCode, ResultCallback<AccountInfo> callback) {
        super(activity, cpId, gameKey, callback);
        this.userId = userId;
        this.token = token;
        this.alipayAppId = alipayAppId;
        this.authCode = authCode;
    }

    @Override
    protected AccountInfo request(RequestState state) throws ServerError {
        // All four fields pass through as given; the constructor does not check them.
        return new UrlBuilder<AccountInfo>(activity, cpId, gameKey).execute(new RealnameVerifyByAlipayRequest(state.getSession().id, userId, token, alipayAppId, authCode));
    }
}
