/*
 * Single TCP listener for the five broadcast tags that LiveRoomChatController subscribes; each
 * response is routed to that controller's matching handle method.
 */
package meltefen;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class RoomMessageResponseHandler extends TcpResponseHandler {

    public final LiveRoomChatController controller;

    public RoomMessageResponseHandler(LiveRoomChatController liveRoomChatController) {
        this.controller = liveRoomChatController;
    }

    /**
     * Maps the tag to a case number, then requires the sid/cid pair that onStart registered with
     * that tag; a mismatch is dropped silently. The shield_all_danmu setting, read on every
     * response and defaulting to false, blocks only chat and live-game text, never gifts. An
     * unknown tag is logged and ignored.
     */
    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        char c;
        CLog.d("TAG_ROOM_MSG", "mTcpRespHandler onResponse jsonData=" + jsonData);
        switch (tag) {
            case "TAG_CHAT_MSG_BC":
                c = 0;
                break;
            case "TAG_GIFT_MSG_BC":
                c = 1;
                break;
            case "TAG_GIFT_MSG_MERGE_BC":
                c = 2;
                break;
            case "TAG_LIVE_GAME_MSG_BC":
                c = 3;
                break;
            case "TAG_LIVE_GAME_GIFT_MSG_BC":
                c = 4;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                if (sid == 515 && cid == -32751 && !OnlineAppConfig.getBooleanValue("shield_all_danmu", false)) {
                    this.controller.handleChatMsg(jsonData, false);
                    return;
                }
                return;
            case 1:
                if (sid == -24520 && cid == 4) {
                    this.controller.handleGiftMsg(jsonData);
                    return;
                }
                return;
            case 2:
                if (sid == -24377 && cid == 1) {
                    this.controller.handleBroadcastList(jsonData);
                    return;
                }
                return;
            case 3:
                if (sid == 535 && cid == -32767 && !OnlineAppConfig.getBooleanValue("shield_all_danmu", false)) {
                    this.controller.handleLiveGameMsg(jsonData);
                    return;
                }
                return;
            case 4:
                if (sid == 535 && cid == -32766) {
                    this.controller.handleLiveGameGiftMsg(jsonData);
                    return;
                }
                return;
            default:
                CLog.w("TAG_ROOM_MSG", "mTcpRespHandler un handle tag+ " + tag);
                return;
        }
    }
}
