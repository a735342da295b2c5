/*
 * Runs on each broadcast this receiver gets, checks the current connection through NetworkUtils
 * and logs whether it is Wi-Fi, another network or none, reporting a network_change event only
 * while some connection exists.
 */
package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.common.android.util.EventReporter;
import com.blankj.utilcode.util.LogUtils;

import com.blankj.utilcode.util.NetworkUtils;

public class MicroClientNetworkChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.dTag("--NetworkChangeReceiver", "NetworkChangeReceiver--onReceive");

        if (NetworkUtils.isConnected()) {
            if (NetworkUtils.isWifiConnected()) {//WiFi
                LogUtils.dTag("--NetworkChangeReceiver","wifi network connect..");
            } else {
                // Any connected network that is not Wi-Fi is logged under this label, whatever its
                // actual type.
                LogUtils.dTag("--NetworkChangeReceiver","4g network connect..");
            }
            // Nothing is reported on disconnect, so listeners of network_change only hear about
            // states where a connection is present.
            EventReporter.report("network_change");
        } else {
            LogUtils.dTag("--NetworkChangeReceiver", "no network connect..");
        }
    }
}
