/*
 * Hooks an anti-addiction module into application startup: when the host application is created,
 * it logs the event and hands the Application to AntiAddiction, and it reports "channel_aas" as
 * its channel name.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.base.UniSdkUtils;

public class ApplicationChannelAAS extends SdkApplication {
    private static final String LOG_TAG = "UniSDK SdkChannelAAS";

    public ApplicationChannelAAS(Context context) {
        super(context);
    }

    @Override
    public void handleOnApplicationOnCreate(Context context, Application application) {
        UniSdkUtils.d(LOG_TAG, "handleOnApplicationOnCreate");
        AntiAddiction.onApplicationCreate(application);
    }

    @Override
    public String getChannel() {
        return "channel_aas";
    }
}
