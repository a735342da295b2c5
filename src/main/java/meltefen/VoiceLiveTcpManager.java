/*
 * Builds and sends the voice-live TCP requests and logs their timeouts. startVoiceLive and
 * stopVoiceLive use sid 546 with cid 1 and 2, fetchVoiceLiveState uses sid 530 with cid 7, and
 * cancelRequest drops pending requests by the tag they were sent with. onEvent, subscribed on a
 * background thread, writes an error log named by cid for timeouts of sid 546. getInstance creates
 * one shared instance on first use.
 */
package meltefen;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class VoiceLiveTcpManager {

    /**
     * Filled by getInstance on first call; the constructor registers each new instance with
     * ResourceHelper.
     */
    public static VoiceLiveTcpManager instance;

    public VoiceLiveTcpManager() {
        ResourceHelper.register(this);
    }

    public static VoiceLiveTcpManager getInstance() {
        if (instance == null) {
            instance = new VoiceLiveTcpManager();
        }
        return instance;
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent event) {
        // Timeouts of other sids, including the 530/7 state fetch, are ignored; cids 3 to 5 have
        // no sender in this class.
        if (event.sid == 546) {
            switch (event.cid) {
                case 1:
                    Log.e("VoiceLiveTcp", "start voice live timeout!!!", true);
                    break;
                case 2:
                    Log.e("VoiceLiveTcp", "stop voice live timeout!!!", true);
                    break;
                case 3:
                    Log.e("VoiceLiveTcp", "fetch voice live state timeout!!!", true);
                    break;
                case 4:
                    Log.e("VoiceLiveTcp", "update anchor poster timeout!!!", true);
                    break;
                case 5:
                    Log.e("VoiceLiveTcp", "fetch anchor poster timeout!!!", true);
                    break;
                default:
                    break;
            }
        }
    }

    public void startVoiceLive(String tag, String title, int cid, int gametype, TcpResponseHandler handler) {
        JsonData startLive = JsonData.obtain();
        try {
            startLive.mJsonData.put("title", title);
            startLive.mJsonData.put("cid", cid);
            startLive.mJsonData.put("gametype", gametype);
            // Keys and sources pair as written: gamename takes liveRoomId, cover takes
            // liveRoomName, main_tag takes coverUrl and sub_tag takes streamUrl.
            startLive.mJsonData.put("gamename", LiveInfoManager.getInstance().liveRoomId);
            startLive.mJsonData.put("cover", LiveInfoManager.getInstance().liveRoomName);
            startLive.mJsonData.put("main_tag", LiveInfoManager.getInstance().coverUrl);
            startLive.mJsonData.put("sub_tag", LiveInfoManager.getInstance().streamUrl);

            // game_uid and extra come from the SDK's init config, not from the arguments.
            startLive.mJsonData.put("game_uid", CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().gameUid);
            startLive.mJsonData.put("extra", CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().extra);
            TcpHelper.getInstance().send(tag, (short) 546, (short) 1, startLive, true, false, handler);
        } catch (JSONException e) {
            Log.e("VoiceLiveTcp", "startVoiceLive error : " + e, true);
        }
    }

    public void stopVoiceLive(int cid) {
        JsonData stopLive = JsonData.obtain();
        try {
            stopLive.mJsonData.put("cid", cid);
            // Sent with a fixed tag and no response handler.
            TcpHelper.getInstance().send("stopVoiceLive", (short) 546, (short) 2, stopLive, true, false, null);
        } catch (JSONException e) {
            Log.i("VoiceLiveTcp", "stopVoiceLive error : " + e, false);
        }
    }

    public void fetchVoiceLiveState(String tag, TcpResponseHandler handler) {
        JsonData data = JsonData.obtain();
        try {
            data.mJsonData.put("vad", 1);
            data.mJsonData.put("from", "cc_audio_live_sdk");
            data.mJsonData.put("nodetype", "audionode");
            // The caller's tag is what cancelRequest later needs in order to cancel this request.
            TcpHelper.getInstance().send(tag, (short) 530, (short) 7, data, true, false, handler);
        } catch (JSONException e) {
            Log.e("VoiceLiveTcp", e.getMessage(), false);
        }
    }

    /**
     * Passes the tag to TcpHelper.cancel; use the tag given to startVoiceLive or
     * fetchVoiceLiveState, or "stopVoiceLive" for a stop.
     */
    public void cancelRequest(String tag) {
        TcpHelper.getInstance().cancel(tag);
    }

}
