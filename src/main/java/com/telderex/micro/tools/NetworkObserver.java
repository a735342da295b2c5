/*
 * Watches connectivity broadcasts and notifies one NetworkChangeListener when the active network
 * type differs from the last one seen. observe registers a NetworkReceiver on the context given to
 * the constructor, and unObserve removes it. Both can be called repeatedly, since each checks
 * mReceiver first. The receiver keeps the last type in mCurNetState, which outlives a single
 * registration. The NetworkCallback and OnNetworkActiveListener inner classes only write log
 * lines.
 */
package com.telderex.micro.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkUtil;

public class NetworkObserver {

    private static final String TAG = "NetworkObserver";

    private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver mReceiver;
    private NetworkChangeListener mChangeListener;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private ConnectivityManager.OnNetworkActiveListener mOnNetworkActiveListener;

    /**
     * -1 means no type has been seen yet. unObserve does not reset it, so after observing again
     * the first broadcast is compared with the type from before.
     */
    private int mCurNetState = -1;
    /**
     * Kept as passed in. The same object both registers and unregisters the receiver, which
     * unregisterReceiver requires.
     */
    private Context appContext;

    public NetworkObserver(Context context) {
        appContext = context;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void observe() {
        if (mReceiver ==  null) {
            mReceiver = new NetworkReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // onReceive runs on the main thread because no handler is given.
            appContext.registerReceiver(mReceiver, filter);
        }
    }

    public void unObserve() {
        if (mReceiver !=  null) {
            // Clearing mReceiver lets a later observe register a new receiver. It also turns a
            // second unObserve into a no-op instead of an IllegalArgumentException from
            // unregistering twice.
            appContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        // Only one listener is held. Setting another replaces it, and null stops notifications.
        mChangeListener = listener;
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(int netState);
    }

    /**
     * Only logs each network event.
     */
    private class NetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onLost(Network network) {
            LogUtil.d(TAG, "onLost");
        }

        @Override
        public void onAvailable(Network network) {
            LogUtil.d(TAG, "onAvailable");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            LogUtil.d(TAG, "onLosing");
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            LogUtil.d(TAG, "onBlockedStatusChanged");
        }
    }

    private class OnNetworkActiveListener implements ConnectivityManager.OnNetworkActiveListener {
        @Override
        public void onNetworkActive() {
            LogUtil.d(TAG, "onNetworkActive");
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive");
            // The first broadcast only records the type, without notifying. After that the
            // listener hears real changes only: the types A, A, B call it once, with B.
            int netType = NetworkUtil.getNetworkTypeActive(context);

            if (mCurNetState == -1) {
                mCurNetState = netType;
            } else if (mCurNetState != netType) {
                mCurNetState = netType;
                if (mChangeListener != null) {
                    mChangeListener.onNetworkChanged(mCurNetState);
                }
            }
        }
    }
}
