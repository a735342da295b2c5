/*
 * Process-wide singleton that tracks the active network type and tells listeners when it changes.
 * The constructor reads the type once and registers a receiver for connectivity broadcasts on the
 * application context. Each broadcast re-reads the type on the disk I/O executor and notifies
 * listeners only when the value differs from the stored one.
 */
package com.ralmevex.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态监听工具
 *
 */

public class NetworkObserver {
    /**
     * Created lazily under the class lock by getInstance; later calls return the same instance,
     * and their context is ignored.
     */
    private static NetworkObserver sInstance;

    /**
     * -1 until the constructor's first lookup; afterwards it holds whatever
     * NetworkUtil.getNetworkTypeActive returned.
     */
    private int mNetWorkType = -1;
    private Context mAppContext;
    private NetworkChangedReceiver mReceiver;
    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop is iterating.
     */
    private final CopyOnWriteArrayList<StateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Set after the first broadcast has been consumed. CONNECTIVITY_ACTION is sticky, so
     * registering delivers the current state at once.
     */
    private boolean mStickyFiltered;

    /**
     * 获取实例
     *
     * @param context 应用上下文或acttivity上下文
     */
    public static synchronized NetworkObserver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkObserver(context);
        }
        return sInstance;
    }

    /**
     * 监听网络状态变更
     *
     * @param listener 回调
     */
    public void addStateChangeListener(StateChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * 移除网络监听状态
     *
     * @param listener 回调
     */
    public void removeStateChangeListener(StateChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 获取网络类型
     */
    public int getNetWorkType() {
        return mNetWorkType;
    }

    private NetworkObserver(Context context){
        // Holds the application context rather than the passed one, so the singleton does not keep
        // an activity alive.
        mAppContext = context.getApplicationContext();
        if (mNetWorkType == -1) {
            mNetWorkType = NetworkUtil.getNetworkTypeActive(mAppContext);
        }
        startListenConnect();
    }

    private void startListenConnect() {
        mReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mAppContext.registerReceiver(mReceiver, filter);
    }

    public interface StateChangeListener {
        void onConnectChange(int connectType);
    }

    private class NetworkChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Runnable lookupNetwork = new Runnable() {
                @Override
                public void run() {
                    // The first, sticky broadcast only refreshes the stored type without
                    // notifying, because it reports a state listeners have not seen change.
                    if (!mStickyFiltered) {
                        mNetWorkType = NetworkUtil.getNetworkTypeActive(mAppContext);
                        mStickyFiltered = true;

                        return;
                    }

                    int type = NetworkUtil.getNetworkTypeActive(mAppContext);
                    // Listeners are called on the disk I/O executor thread, and only when the type
                    // differs. Repeated broadcasts with the same type produce no callbacks.
                    if (mNetWorkType != type) {
                        mNetWorkType = type;
                        for (StateChangeListener listener : mListeners) {
                            listener.onConnectChange(mNetWorkType);
                        }
                    }
                }
            };

            AppExecutors.diskIO().execute(lookupNetwork);
        }
    }


     /**
      * Sets the type to the fixed value 2 and notifies every listener, without comparing it to the
      * current value.
      */
     Runnable runnableMobile = new Runnable() {
        @Override
        public void run() {
            mNetWorkType = 2;
            for (StateChangeListener listener : mListeners) {
                listener.onConnectChange(mNetWorkType);
            }
        }
    };

     /**
      * Same as runnableMobile, but with the fixed value 1.
      */
     Runnable wifi = new Runnable() {
        @Override
        public void run() {
            mNetWorkType = 1;
            for (StateChangeListener listener : mListeners) {
                listener.onConnectChange(mNetWorkType);
            }
        }
    };

    private void test_code(){
        // Posts both runnables to the main-thread executor with arguments 40000 and 50000.
        AppExecutors.mainThread().execute(runnableMobile,40000);
        AppExecutors.mainThread().execute(wifi,50000);
    }
}
