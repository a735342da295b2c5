/*
 * Broadcast receiver that forwards network-state-change broadcasts to its RoomNetworkController.
 */
package meltefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {
    public final RoomNetworkController owner;

    public NetworkStateReceiver(RoomNetworkController roomNetworkController) {
        this.owner = roomNetworkController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and a missing networkstate extra is passed on as 1.
        if ("com.netease.cc.network.state.change".equals(intent.getAction())) {
            this.owner.receiveNetworkChange(intent.getIntExtra("networkstate", 1));
        }
    }
}
