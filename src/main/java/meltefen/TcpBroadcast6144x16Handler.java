package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

/**
 * A room-state broadcast the record service listens to while living; it is logged.
 */
public class TcpBroadcast6144x16Handler extends TcpResponseHandler {
    public final RoomStateController controller;

    public TcpBroadcast6144x16Handler(RoomStateController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData response) {
        CLog.i("RoomStateController", "broadcast " + sid + "/" + cid + "-->" + (response == null ? null : response.mJsonData));
    }
}
