package com.valtetor.cloud.game.utils.sdk;

import android.app.Activity;

import com.privilin.hmcp.HmcpManager;

/**
 * Sets the cloud SDK up for the play screen with the game's SDK key.
 */
public final class SdkHelper {

    private static final SdkHelper INSTANCE = new SdkHelper();

    public static SdkHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String sdkKey) {
        HmcpManager.getInstance().init(activity.getApplicationContext(), sdkKey);
    }
}
