package com.netease.ntunisdk.httpdns.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;

/**
 * On a network change the httpdns server list is fetched again, as the best servers may differ.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AnyCastProxy.getInstance().reset();
	}
}
