/*
 * Builds a URS token login request from the access token and a description of the device, and
 * hands a successful reply to BaseLoginTask.applyResult. The spinner is always on.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.Build;

import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.UrsTokenLoginRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.widget.WidgetUtils;

/**
 * Logs in with a URS access token that another app confirmed (the pre-auth token DeviceInfoTask
 * asked for), describing the device as DeviceInfoTask does.
 */
public class UrsTokenLoginTask extends BaseLoginTask {
    private final String accessToken;

    public UrsTokenLoginTask(Activity context, String appId, String key, LoginOption loginOption, String accessToken, LoginCallback callback) {
        super(context, appId, key, loginOption, true, callback);
        this.accessToken = accessToken;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext ctx) {
        // The device is described by package name, device name, SDK level as text (for example
        // "30"), screen resolution and model, next to the stored device id and unique id.
        return new UrsTokenLoginRequest(appId, ctx.userInfo.deviceId, accessToken, context.getPackageName(),
                WidgetUtils.getDeviceName(context), String.valueOf(Build.VERSION.SDK_INT),
                WidgetUtils.getScreenResolution(context), Build.MODEL, ctx.userInfo.uniqueId);
    }

    @Override
    protected void onRequestSuccess(RequestContext ctx, LoginStateResponse response) {
        applyResult(ctx, response, new MobileBasePayload.BaseParams(response), true);
    }
}
