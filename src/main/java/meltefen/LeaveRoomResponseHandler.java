/*
 * Handles the server reply to leaving a room by logging the reply's JSON body.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class LeaveRoomResponseHandler extends TcpResponseHandler {
    public LeaveRoomResponseHandler(RoomStateController roomStateController) {
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        // Replies without a data payload are ignored silently.
        if (data != null && data.mJsonData != null) {
            CLog.i("RoomStateController", StringUtils2.newBuilder("leaveRoom-->onResponse:").append(data.mJsonData.toString()).toString());
        }
    }
}
