/*
 * Requests WeixinSignInfo for the current device. A WeixinSignInfoRequest is built from the device
 * id alone, and the reply is cast and handed to the callback. start returns the task itself, so
 * creating and starting it can be chained.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.WeixinSignInfoRequest;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class SessionRefreshTask extends Request2 {

    public SessionRefreshTask(Activity context, String appId, String key, ResultCallback2 callback) {
        // The raw ResultCallback2 type means the compiler does not check that the callback expects
        // a WeixinSignInfo.
        super(context, appId, key, callback);
    }

    @Override
    public SessionRefreshTask start() {
        super.start();
        return this;
    }

    protected WeixinSignInfo requestSignInfo(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        return (WeixinSignInfo) builder.request(new WeixinSignInfoRequest(iContext.getDevice().deviceId));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestSignInfo(iContext);
    }
}
