package meltefen;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.cc.broadcast.PhoneStateReceiver;
import com.netease.cc.common.log.CLog;

/**
 * The SDK's receivers of network and call state. register makes a fresh pair for SdkInitTask to
 * register, after unregistering the pair of an earlier init, so no change arrives twice.
 */
public class NetworkReceivers {
    private static NetworkReceivers instance;

    public PhoneNetworkReceiver phoneNetworkReceiver;

    public PhoneStateReceiver phoneStateReceiver;

    public static synchronized NetworkReceivers getInstance() {
        if (instance == null) {
            instance = new NetworkReceivers();
        }
        return instance;
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        AppContextHolder.getApplication().registerReceiver(receiver, filter);
    }

    public synchronized void register() {
        unregister();
        phoneNetworkReceiver = new PhoneNetworkReceiver();
        phoneStateReceiver = new PhoneStateReceiver();
    }

    public synchronized void unregister() {
        unregister(phoneNetworkReceiver);
        unregister(phoneStateReceiver);
        phoneNetworkReceiver = null;
        phoneStateReceiver = null;
    }

    private static void unregister(BroadcastReceiver receiver) {
        try {
            if (receiver != null) {
                AppContextHolder.getApplication().unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            // Destroyed before the start-up task registered it.
            CLog.w("NetworkReceivers", "receiver not registered", e);
        }
    }
}
