/*
 * Handles the TCP reply to a start-live request for one RoomOpenLiveController. A response is
 * logged and passed, with its sid and cid, to the controller's static onStartLiveResponse. A
 * timeout logs an error and sends message 2 to the controller's handler. It also reports the
 * timeout to CrashReporter with the user id and LiveInfoManager's last fan count and status code.
 */
package meltefen;

import android.os.Message;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class RoomOpenResponseHandler extends TcpResponseHandler {
    public final RoomOpenLiveController controller;

    public RoomOpenResponseHandler(RoomOpenLiveController roomOpenLiveController) {
        this.controller = roomOpenLiveController;
    }

    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        CLog.i("RoomOpenLiveController", "request start live... response:" + jsonData, false);
        RoomOpenLiveController.onStartLiveResponse(this.controller, jsonData, sid, cid);
    }

    public void onTimeout(String tag, short sid, short cid) {
        CLog.e("RoomOpenLiveController", "start live failed!! ----- start live tcp(sid:" + sid + ",cid:" + cid + ") timeout!", true);
        Message.obtain(RoomOpenLiveController.accessHandler(this.controller), 2).sendToTarget();
        CrashReporter.report("timeout", UserConfig.getUserUID(), String.valueOf(LiveInfoManager.getInstance().lastFansNum), String.valueOf(LiveInfoManager.getInstance().lastStatusCode));
    }
}
