/*
 * Runnable that spreads one network-state change. It asks LinkController to check the TCP link,
 * sends a local broadcast and an EventBus NetworkChangeEvent, and fetches online data when the
 * state is 1. Last, it records the state as PhoneNetworkReceiver.unknownState and clears the
 * receiver's skipFirstConnect.
 */
package meltefen;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.broadcast.PhoneNetworkReceiver;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateNotifier implements Runnable {
    public final PhoneNetworkReceiver receiver;
    public final int networkState;
    public final Context context;

    public NetworkStateNotifier(PhoneNetworkReceiver receiver, int networkState, Context context) {
        this.receiver = receiver;
        this.networkState = networkState;
        this.context = context;
    }

    @Override
    public void run() {
        LinkController.getInstance().checkTcpConnectState("PhoneNetworkReceiver");

        Intent intent = new Intent("com.netease.cc.network.state.change");
        intent.putExtra("networkstate", networkState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // unknownState is read here, before it is overwritten below, so the event carries the
        // previous state next to the new one.
        EventBus.getDefault().post(new NetworkChangeEvent(1, networkState, PhoneNetworkReceiver.unknownState));

        if (networkState == 1) {
            // Creates the OnlineDataManager singleton if it does not exist yet.
            if (OnlineDataManager.mInstance == null) {
                OnlineDataManager.mInstance = new OnlineDataManager();
            }
            OnlineDataManager.mInstance.fetchOnlineData();
        }

        receiver.skipFirstConnect = false;
        PhoneNetworkReceiver.unknownState = networkState;
    }
}
