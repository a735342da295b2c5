/*
 * Listens for two custom broadcast actions that switch debug logging on or off, both in
 * MicroManager and in the statistics configuration. registerReceiver creates an instance and keeps
 * it in a static field. unregisterReceiver later removes that stored instance and ignores any
 * failure.
 */
package com.telderex.micro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.telderex.micro.core.MicroManager;
import com.telderex.statistics.StatisticsConfiguration;

public class YiKeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "YiKe.Receiver";

    private static final String OPEN_LOG = "yike.intent.action.open.log";
    private static final String CLOSE_LOG = "yike.intent.action.close.log";

    /**
     * Holds only the instance from the latest registerReceiver call, and unregisterReceiver
     * removes only that one.
     */
    private static YiKeBroadcastReceiver mYiKeBroadcastReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive : " + action);
        // TextUtils.equals returns false for a null action, so an intent without an action changes
        // nothing.
        if (TextUtils.equals(OPEN_LOG, action)) {
            setDebugEnable(true);
        } else if (TextUtils.equals(CLOSE_LOG, action)) {
            setDebugEnable(false);
        }
    }

    /**
     * Both debug switches are always set together, so SDK logging and statistics debug mode stay
     * in step.
     */
    private static void setDebugEnable(boolean enable) {
        MicroManager.setDebugEnable(enable);
        StatisticsConfiguration.setDebugMode(enable);
    }


    /**
     * Each call registers a new instance with the given context and replaces the stored reference.
     */
    public static void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OPEN_LOG);
        intentFilter.addAction(CLOSE_LOG);
        mYiKeBroadcastReceiver = new YiKeBroadcastReceiver();
        context.registerReceiver(mYiKeBroadcastReceiver, intentFilter);
    }

    /**
     * Any exception from unregistering is swallowed, such as the IllegalArgumentException Android
     * throws for a receiver not registered on this context. The stored reference is not cleared
     * afterwards.
     */
    public static void unregisterReceiver(Context context) {
        try {
            if (mYiKeBroadcastReceiver != null) {
                context.unregisterReceiver(mYiKeBroadcastReceiver);
            }
        } catch (Exception ignored) {
        }
    }
}
