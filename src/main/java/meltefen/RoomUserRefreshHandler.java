/*
 * TCP response handler that routes replies by tag. A room-user refresh stores the channel score on
 * the controller and posts message 17 to its handler. A fans fetch updates LiveInfoManager's fans
 * count when the reply is for the logged-in user. Replies with a nonzero result, other tags, and
 * fans replies from other sids are dropped.
 */
package meltefen;

import android.os.Message;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class RoomUserRefreshHandler extends TcpResponseHandler {

    public final RoomViewerController controller;

    public RoomUserRefreshHandler(RoomViewerController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        switch (tag) {
            case "TAG_REFRESH_ROOM_USER"://刷新观众人数
                Log.i("RoomViewerController", "刷新观众人数 = " + data.toString(), false);
                if (data.mJsonData.optInt("result") != 0) return;
                controller.channelScore = data.mJsonData.optString("score");
                Log.i("RoomViewerController", "living room manager TAG_REFRESH_ROOM_USER channelScore = " + controller.channelScore, false);
                // 17 is the message code that ScoreTextHandler reacts to by showing channelScore.
                Message.obtain(controller.handler, 17).sendToTarget();
                break;
            case "TAG_FETCH_USER_FANS_OR_BC":
                Log.i("RoomViewerController", "刷新粉丝人数 = " + data.toString(), false);
                if (sid == 6144) {
                    if (data.mJsonData.optInt("result") != 0) return;
                    // optString gives an empty string for a missing uid, so equals is never called
                    // on null here; a non-matching uid leaves the count alone.
                    if (data.mJsonData.optString("uid").equals(UserInfoController.getInstance().uid)) {
                        String numberStr = data.mJsonData.optString("follower_num");
                        LiveInfoManager.getInstance().updateFansNum(StringUtil.parseIntSafe(numberStr));
                    }

                } else if (sid == -24574) {
                    if (data.mJsonData.optInt("result") != 0) return;
                    if (data.mJsonData.optString("uid").equals(UserInfoController.getInstance().uid)) {
                        String numberStr = data.mJsonData.optString("follower_num");
                        LiveInfoManager.getInstance().updateFansNum(StringUtil.parseIntSafe(numberStr));
                    }
                }
                break;
        }
    }
}
