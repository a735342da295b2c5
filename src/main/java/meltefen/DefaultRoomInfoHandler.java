/*
 * Handles the server reply to a default voice-room info request and reports the outcome through a
 * Callback2. A zero result whose parsed room can open live stores that room's rid and cid on the
 * LiveInfoManager singleton and ends with onCancel. Every other reply, including a null one, ends
 * with onResult carrying a message that may be empty. A timeout also ends with onResult, using a
 * string resource.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.FastLiveInfo;

import org.json.JSONObject;

public class DefaultRoomInfoHandler extends TcpResponseHandler {

    /**
     * Each onResponse or onTimeout call makes one call on it: either onCancel or onResult.
     */
    public final CallbackRegistry.Callback2 callback;

    public DefaultRoomInfoHandler(FetchVoiceRoomInfoInterceptor fetchVoiceRoomInfoInterceptor, CallbackRegistry.Callback2 callback){
        this.callback = callback;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        // direct stays false unless a zero result parses into a room that can open live. title
        // stays empty when no message is found, as with a zero result that cannot open live, or an
        // unlisted nonzero code with a blank reason.
        boolean direct = false;
        String title = "";
        if (data != null && data.mJsonData != null) {
            CLog.i("OpenLiveInterceptorChain", StringUtils2.newBuilder("fetchDefaultVoiceRoomInfo-->").append(data.mJsonData).toString());
            int code = data.mJsonData.optInt("result");
            if (code == 0) {
                JSONObject mData = data.mJsonData.optJSONObject("data");
                if (mData != null) {
                    FastLiveInfo defaultRoom = JsonModel.parseObject(mData, FastLiveInfo.class);
                    if (defaultRoom.canOpenLive()) {
                        // The default channel's rid and cid are copied into lastFansNum and
                        // lastStatusCode as they stand.
                        LiveInfoManager.getInstance().lastFansNum = defaultRoom.defaultChannelInfo.rid;
                        LiveInfoManager.getInstance().lastStatusCode = defaultRoom.defaultChannelInfo.cid;
                        direct = true;
                    }
                }
            }
            else {
                // The server's reason takes precedence, and the table below is used only when
                // reason is blank. So code 257 with a blank reason yields the real-name prompt,
                // while an unlisted code such as 2 leaves title empty.
                title = data.mJsonData.optString("reason");
                if (StringUtil.isBlankOrNull(title)) {
                    switch (code) {
                        case -1:
                            title = "网络异常，请稍后重试";
                            break;
                        case 1:
                            title = "频道不存在";
                            break;
                        case 26:
                            title = "房间初始化失败";
                            break;
                        case 257:
                            title = "请先进行实名认证";
                            break;
                        case 1537:
                            title = "您暂时无法开播，请联系客服";
                            break;
                    }
                }
            }
        }

        if (direct) {
            callback.onCancel();
        }
        else {
            callback.onResult(title, true, true);
        }
    }


    @Override
    public void onTimeout(String tag, short sid, short cid) {
        CLog.i("OpenLiveInterceptorChain", "FastDefaultRoomInfoInterceptor fetchDefaultRoomInfo time out");
        // A timeout goes through the same onResult path, with the same two true flags as a failed
        // response.
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);

    }
}
