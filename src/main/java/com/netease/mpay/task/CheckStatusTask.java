package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractUnsignRequest;
import com.netease.mpay.task.base.Request2.RequestScope;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Sends a contract-unsign request for the current account and the given auth type, and yields no
 * result value.
 */
public class CheckStatusTask extends ServerTask<Void> {
    int authType;

    public CheckStatusTask(Activity activity,String gameId, String channelId, int authType, ResultCallback2<Void> callback) {
        super(activity,gameId, channelId, callback);
        this.authType=authType;
        // Runs only after authType is assigned, so anything initTask triggers sees the final
        // value.
        initTask();
    }

    @Override
    protected Void submit(RequestScope scope) throws ServerError {
        UrlBuilder<Void> urlBuilder = new UrlBuilder<Void>(context, gameId, channelId);
        // The response body is ignored. Only a thrown ServerError tells failure from success.
        urlBuilder.request(new ContractUnsignRequest(scope.getDevice().deviceId, account.userId,
                account.token, authType));
        return null;
    }
}
