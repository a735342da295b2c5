package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.common.android.util.EventReporter;
import lib.common.android.util.Logger;

import com.blankj.utilcode.util.NetworkUtils;

public class MicroClientNetworkChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("--NetworkChangeReceiver", "NetworkChangeReceiver--onReceive");

        if (NetworkUtils.c()) {
            if (NetworkUtils.e()) {//WiFi
                Logger.d("--NetworkChangeReceiver","wifi network connect..");
            } else {
                Logger.d("--NetworkChangeReceiver","4g network connect..");
            }
            EventReporter.report("network_change");
        } else {
            Logger.d("--NetworkChangeReceiver", "no network connect..");
        }
    }
}
