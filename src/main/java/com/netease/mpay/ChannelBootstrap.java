package com.netease.mpay;

import android.app.Application;

import com.netease.mpay.widget.StatsTracker;

/**
 * Starts the SDK's event reporting for a game once its login config enables it: the config names
 * the reporting channel, the device id identifies the app.
 */
public class ChannelBootstrap {

    public static void start(Application application, String appId, String deviceId, String config) {
        StatsTracker.getInstance().init(application, appId, config, deviceId, appId);
    }
}
