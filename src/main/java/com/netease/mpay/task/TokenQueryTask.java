package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractApplyAndPayRequest;
import com.netease.mpay.server.request.ContractApplyRequest;
import com.netease.mpay.server.response.Credential;
import com.netease.mpay.task.base.ResultCallback;

/**
 * Requests a contract credential. Setting a token switches the request from apply to
 * apply-and-pay.
 */
public class TokenQueryTask extends ServerTask {
    private int type;
    private String token;

    public TokenQueryTask(Activity activity, String cpId, String gameKey, int type, ResultCallback<Credential> callback) {
        super(activity, cpId, gameKey, callback);
        this.type = type;
        // Starts null so an unconfigured task sends the plain apply request.
        this.token = null;
        showProgress();
    }

    /**
     * An empty string acts like null and still sends the plain apply request.
     */
    public TokenQueryTask setToken(String token){
        this.token = token;
        return this;
    }

    @Override
    protected Credential doRequest(RequestState state) throws ServerError {
        return requestData(state);
    }

    protected Credential requestData(RequestState state) throws ServerError {
        return new UrlBuilder<Credential>(activity, cpId, gameKey)
                .execute(TextUtils.isEmpty(token) ? new ContractApplyRequest(state.getSession().id, account.id, account.token, type)
                        : new ContractApplyAndPayRequest(state.getSession().id, account.id, account.token, type, token));
    }

}
