package meltefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "com.netease.cc.tcp.re-connect" and reconnects the TCP link when it is down.
 */
public class TcpReconnectReceiver extends BroadcastReceiver {
    public final LinkController owner;

    public TcpReconnectReceiver(LinkController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.checkTcpConnectState("re-connect broadcast");
    }
}
