package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.WeixinSignInfoRequest;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Fetches sign info for the current user. Unlike most tasks here it does not start itself; the
 * caller must call start().
 */
public class SessionRefreshTask extends Request2 {

    public SessionRefreshTask(Activity context, String appId, String baseUrl, ResultCallback2 callback) {
        super(context, appId, baseUrl, callback);
    }

    @Override
    public SessionRefreshTask start() {
        super.start();
        return this;
    }

    protected WeixinSignInfo requestSignInfo(RequestContext2 iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, baseUrl);
        // Uses getCurrentUser() rather than getUser(), unlike the other tasks in this package.
        WeixinSignInfo response = (WeixinSignInfo) builder.request(new WeixinSignInfoRequest(iContext.getCurrentUser().userId));
        return response;
    }

    @Override
    protected Object doRequest(RequestContext2 iContext) throws ServerError {
        return requestSignInfo(iContext);
    }
}
