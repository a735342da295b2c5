/*
 * Requests a contract credential for the session's account and returns the raw Credential. It
 * sends a plain apply of the given type, or apply-and-pay once a token has been set. It makes the
 * same request choice as CaptchaTask but does no checks and loads no image.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractApplyAndPayRequest;
import com.netease.mpay.server.request.ContractApplyRequest;
import com.netease.mpay.server.response.Credential;
import com.netease.mpay.task.base.ResultCallback2;

public class TokenQueryTask extends Request2 {
    private int type;
    private String token;

    public TokenQueryTask(Activity context, String appId, String key, int type, ResultCallback2<Credential> callback) {
        super(context, appId, key, callback);
        this.type = type;
        // token starts null, so without setToken the plain apply request is sent; setToken must be
        // called before start.
        this.token = null;
        showProgress();
    }

    public TokenQueryTask setToken(String token){
        this.token = token;
        return this;
    }

    @Override
    protected Credential runInBackground(TaskContext state) throws ServerError {
        return requestData(state);
    }

    protected Credential requestData(TaskContext state) throws ServerError {
        // An empty token string is treated the same as null.
        return new UrlBuilder<Credential>(context, appId, key)
                .execute(TextUtils.isEmpty(token) ? new ContractApplyRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token, type)
                        : new ContractApplyAndPayRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token, type, token));
    }

}
