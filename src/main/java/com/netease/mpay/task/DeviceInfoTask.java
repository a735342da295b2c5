/*
 * Sends one UrsPreauthTokenRequest through UrlBuilder in the background step. The request carries
 * the app id, the stored device's deviceId and uniqueId, the session settings' udid, the package
 * name, device name, SDK level, screen resolution and model. The resulting MessageResponse is
 * handed back through the base class.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.Build;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.UrsPreauthTokenRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.WidgetUtils;

/**
 * Requests a URS pre-auth token and sends device details with it. key is null for this task.
 */
public class DeviceInfoTask extends Request2<MessageResponse> {
    public DeviceInfoTask(Activity context, String appId, ResultCallback2<MessageResponse> callback) {
        super(context, appId, null, callback);
    }

    @Override
    protected MessageResponse runInBackground(TaskContext scope) throws ServerError {
        // A ServerError from the request leaves runInBackground unchanged, and the SDK level is
        // sent as a decimal string, e.g. SDK_INT 33 becomes "33".
        return new UrlBuilder<MessageResponse>(context, appId, key).request(
                new UrsPreauthTokenRequest(appId, scope.getDevice().deviceId,
                        scope.session.getSettings().getUdid(context),
                        context.getPackageName(),
                        WidgetUtils.getDeviceName(context),
                        String.valueOf(Build.VERSION.SDK_INT),
                        WidgetUtils.getScreenResolution(context),
                        Build.MODEL, scope.getDevice().uniqueId)
        );
    }
}
