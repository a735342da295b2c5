/*
 * Listens for connectivity broadcasts and calls HttpDnsService's updateCached on each one. start
 * registers the receiver and stop unregisters it. A stop without a start, or a second stop, does
 * nothing because stop clears the context.
 */
package com.netease.httpdns.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.httpdns.HttpDnsService;

/**
 * Tells the service when the network changes, so it can drop what was learned on the old one.
 */
public class NetworkMonitor {
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HttpDnsService.getInstance().updateCached();
        }
    };

    public void start(Context context) {
        // Registering on the application context keeps the receiver from holding the caller's own
        // context.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        if (context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                S.LOG.e("[NetworkMonitor]stop error", e);
            }
            context = null;
        }
    }
}
