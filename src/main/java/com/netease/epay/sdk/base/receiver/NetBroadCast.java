/*
 * A broadcast receiver whose onReceive is empty, so each delivered intent is accepted and has no
 * effect.
 */
package com.netease.epay.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetBroadCast extends BroadcastReceiver {
    public NetBroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
