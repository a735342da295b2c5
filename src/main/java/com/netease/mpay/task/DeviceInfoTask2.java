package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.AppInstallUtil;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.WeixinPayRequest;
import com.netease.mpay.server.response.TypedResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Sends the token and order id together with whether WeChat is installed on the device. Starts
 * on construction.
 */
public class DeviceInfoTask2 extends Request2 {

    private String token;
    private String orderId;

    public DeviceInfoTask2(Activity context, String appId, String key, String token, String orderId, ResultCallback2<TypedResponse> callback) {
        super(context, appId, key, callback);

        this.token = token;
        this.orderId = orderId;
        super.start();

    }

    protected TypedResponse requestDeviceInfo(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        String userId = iContext.getDevice().deviceId;
        // Whether WeChat is installed is checked on each request rather than once at construction.
        return (TypedResponse) builder.request(new WeixinPayRequest(appId, userId, token, orderId, AppInstallUtil.isWeChatInstalled(context)));
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return requestDeviceInfo(iContext);
    }
}
