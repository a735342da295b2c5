/*
 * Builds JSON payloads for room and channel TCP requests and sends them through the shared
 * TcpHelper, each under a pair of short command ids and a caller-supplied tag.
 * getRoomInfoObservable instead posts through CcUtils and returns an Observable. The manager keeps
 * no request state of its own, and callers cancel by passing the tag to cancelRequest.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.live.LiveInfoManager;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomRequestManager {
    public static RoomRequestManager instance;

    /**
     * Creates the single instance on first call, checking again under the class lock before
     * constructing it.
     */
    public static RoomRequestManager getInstance(){
        if(instance == null){
            synchronized (RoomRequestManager.class){
                if(instance == null){
                    instance = new RoomRequestManager();
                }
            }
        }
        return instance;
    }

    public Observable<JSONObject> getRoomInfoObservable() {
        // Sends LiveInfoManager's lastStatusCode as cid and its lastFansNum as roomId, under
        // command ids 517/16.
        int cid = LiveInfoManager.getInstance().lastStatusCode;
        int sid = LiveInfoManager.getInstance().lastFansNum;
        return CcUtils.postTcpRequest((short) 517, (short) 16, CcUtils.toParamMap("cid",cid, "roomId", sid));
    }
    /**
     * mSubSID is sent as roomId and mTopSID as cid. If either put throws, nothing is sent.
     */
    public void sendRoomJoinRequest(String stag,int mSubSID,int mTopSID ,TcpResponseHandler protocol){
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("roomId", mSubSID);
            jsonData.mJsonData.put("cid", mTopSID);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        TcpHelper.getInstance().send(stag, (short) 6144, (short) 15, jsonData, true, true, protocol);
    }

    /**
     * Here top_sid is sent as roomId and sub_sid as cid, with join_type "join". A put failure is
     * logged with both values and nothing is sent.
     */
    public void enterRoom(String stag, int top_sid, int sub_sid, TcpResponseHandler responseHandler) {
        JsonData jsonData = JsonData.obtain();

        try {
            jsonData.mJsonData.put("roomId", top_sid);
            jsonData.mJsonData.put("cid", sub_sid);
            jsonData.mJsonData.put("join_type", "join");
        } catch (Exception e) {
            CLog.e("OpenLiveInterceptorChain", "enterRoom param error, roomId " + top_sid + ", channelId " + sub_sid, true);

            e.printStackTrace();
            return;
        }

        TcpHelper.getInstance().send(stag, (short)512, (short)1, jsonData, true, true, responseHandler);
    }
    public void fetchChannelVoiceMode(String stag, int sub_sid, TcpResponseHandler protocol) {
        JSONArray array = new JSONArray();
        JsonData jsonData = JsonData.obtain();
        // The single channel id sits at index 0 of cidList. The send is inside the try, so a JSON
        // failure skips it, while the debug log below runs either way.
        try {
            array.put(0,sub_sid);
            jsonData.mJsonData.put("cidList",array);
            TcpHelper.getInstance().send(stag, (short) 517, (short) 9, jsonData, true, false, protocol);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("game room", "get channel voice mode", false);
    }


    public void requestChannelInfo(String stag, int roomId, TcpResponseHandler responseHandler) {
        JsonData jsonData = JsonData.obtain();
        try {
            // A failed put is only printed, and the request below is still sent.
            jsonData.mJsonData.put("cid",roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TcpHelper.getInstance().send(stag, (short) 517, (short) 26, jsonData, true, true, responseHandler);
    }

    public void changeChannelMode(String stag, int roomId, int mode, TcpResponseHandler protocol) {
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("cid",roomId);
            jsonData.mJsonData.put("mode",mode);

            // This overload passes the 517/10 pair twice before the payload. A JSON failure skips
            // the send, but the log after the try still runs.
            TcpHelper.getInstance().send(stag, (short) 517, (short) 10, (short) 517, (short) 10,jsonData, true, false, protocol);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ent mlive", "fetchChangeChannelMode", true);

    }

    public void cancelRequest(String stag){
        TcpHelper.getInstance().cancel(stag);
    }

    /**
     * Sends the caller-built payload unchanged under command 9/17.
     */
    public void sendRequest(String stag, JsonData jsonData, TcpResponseHandler responseHandler) {
        TcpHelper.getInstance().send(stag, (short) 9,(short) 17, jsonData,true,true,responseHandler);
    }

    public void fetchDefaultVoiceRoomInfo(String stag, TcpResponseHandler responseHandler) {
        JsonData jsonData = JsonData.obtain();
        try {
            // Asks for audio-live room info with auto_allocate and full_live set to 1. Any
            // exception is logged as a warning and no request goes out.
            jsonData.mJsonData.put("livetype", "audiolive");
            jsonData.mJsonData.put("auto_allocate", 1);
            jsonData.mJsonData.put("full_live", 1);
            TcpHelper.getInstance().send(stag, (short) 9, (short) 8, jsonData, true, true, responseHandler);
        } catch (Exception e) {
            CLog.w("fetchDefaultVoiceRoomInfo", "intercept json error", e);
        }
    }
}
