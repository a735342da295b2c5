/*
 * Keeps the stored device record fresh in the background. When the record is stale, it posts the
 * device data in ExtraParams, copies the server's timestamp onto the Device and saves it through
 * the login store. Later runs then skip the request until the cache window passes again. It
 * returns no value and passes no callback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ExtraParams;
import com.netease.mpay.server.response.TimestampResponse;
import com.netease.mpay.task.base.Request2;

public class RefreshAccountTask extends Request2<Void> {
    public RefreshAccountTask(Activity context, String appId, String key) {
        super(context, appId, key, null);
        super.setLoginOptional();
    }

    @Override
    protected Void runInBackground(TaskContext scope) throws ServerError {
        Device device = scope.getDevice();
        // Device info is re-sent when the device needs a refresh, or when its timestamp is older than
        // the configured deviceCacheSeconds.
        if (device.needsRefresh(context) ||
                System.currentTimeMillis() / 1000 - device.timestamp > scope.session.getConfigStore().getLoginConfig().deviceCacheSeconds) {
            UrlBuilder<TimestampResponse> urlBuilder = new UrlBuilder<TimestampResponse>(context, appId, key);
            TimestampResponse response = urlBuilder.request(
                    new ExtraParams(device.deviceId, device, scope.session.getSettings().getUdid(context))
            );
            // The stored timestamp comes from the server, not the local clock, so the age test
            // above compares local time against server time.
            device.timestamp = response.timestamp;
            // Reached only after a successful request; a ServerError above leaves the saved
            // timestamp as it was, so the next run tries again.
            scope.session.getLoginStore().saveDeviceInfo(device);
        }
        return null;
    }
}
