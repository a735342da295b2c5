/*
 * Handles the reply to a voice ticket request for a VoiceEngineInstance and shares its static
 * retry counter. Network failures and non-OK codes spend a retry and post VoiceTicketEvent(2)
 * while the count stays at zero or above, or a LiveErrorEvent(2) with a reason once it drops
 * below. A good reply resets the count, passes the ticket to the host through onEventCallBack and
 * posts VoiceTicketEvent(1).
 */
package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class VoiceTicketCallback extends JsonResponseConverter {
    public final VoiceEngineInstance engine;

    public VoiceTicketCallback(VoiceEngineInstance engine) {

        this.engine = engine;
    }

    /**
     * Each failure uses up a retry; retries stop once the count drops below 0, and then an error
     * is posted with a reason.
     */
    @Override
    public void onFailure(Exception e, int code) {
        // Example: with retryCount at 0, this makes it -1, so the check below fails and the error
        // event is posted instead of another retry.
        VoiceEngineInstance.retryCount -= 1;
        CLog.w("VoiceEngineInstance", "req audio info error: " + e
                + "====" + code + " retryVoiceTicketTime:" + VoiceEngineInstance.retryCount);

        if (VoiceEngineInstance.retryCount >= 0) {
            //重连
            EventBus.getDefault().post(new VoiceTicketEvent(2));
        } else {
            LiveErrorEvent liveErrorEvent = new LiveErrorEvent(2);
            liveErrorEvent.reason = "获取语音ticket失败，请重试";

            EventBus.getDefault().post(liveErrorEvent);
        }
    }

    @Override
    public void onSuccess(Object parsedResponse, int code) {
        JSONObject response = (JSONObject) parsedResponse;

        // A missing body or data object ends at once with LiveErrorEvent(2) and leaves the retry
        // count unchanged.
        if (response == null || response.optJSONObject("data") == null) {
            CLog.e("VoiceEngineInstance", "createEnginSesstion null");
            EventBus.getDefault().post(new LiveErrorEvent(2));
            return;
        }

        String resultCode = response.optString("code");

        if (!"OK".equals(resultCode)) {
            VoiceEngineInstance.consumeRetry();
            CLog.e("VoiceEngineInstance", "req audio info code " + resultCode + " retryVoiceTicketTime:" + VoiceEngineInstance.retryCount);

            if (VoiceEngineInstance.retryCount >= 0) {
                //重连
                EventBus.getDefault().post(new VoiceTicketEvent(2));
            } else {
                LiveErrorEvent liveErrorEvent = new LiveErrorEvent(2);
                liveErrorEvent.reason = "获取语音ticket失败，请重试";

                EventBus.getDefault().post(liveErrorEvent);
            }

            return;
        }


        String content = response.optJSONObject("data").toString();
        CLog.i("VoiceEngineInstance", code + "====" + content);
        // Only an HTTP 200 status with a non-empty data string goes on; any other status posts
        // LiveErrorEvent(2) without touching the retry count.
        if (code == HttpURLConnection.HTTP_OK && StringUtil.isNotEmptyOrNull(content)) {

            // After this reset, failures in a row on the onFailure path take the count to 2, 1 and
            // 0, each giving a retry, and a fourth failure posts the error.
            VoiceEngineInstance.retryCount = 3;

            try {
                String audioTicket = engine.fillWithUniSdkId(content);
                CLog.i("VoiceEngineInstance", "通知游戏语音引擎:" + audioTicket);
                JSONObject object = new JSONObject();
                object.put("audioTicket", audioTicket);
                object.put("roomId", LiveInfoManager.getInstance().lastFansNum);
                object.put("channelId", LiveInfoManager.getInstance().lastStatusCode);
                object.put("shareUrl", CcUtils.buildWebUrl("/" + UserConfig.getUserCCID() + "/"));

                // The host gets a JSON string with func openLiveEvent, the liveType from the init
                // config as text, event and state both "1", and liveInfo holding the ticket.
                JSONObject result = new JSONObject();
                result.put("func", "openLiveEvent");
                result.put("liveType", String.valueOf(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().liveType));
                result.put("liveInfo", object);
                result.put("event", "1");
                result.put("state", "1");

                CCRecordLiveSDKMgr.getInstance().onEventCallBack(result.toString());

                EventBus.getDefault().post(new VoiceTicketEvent(1));
            } catch (Throwable e) {
                // Catching Throwable turns any error in building the ticket or in the host
                // callback into LiveErrorEvent(2), and VoiceTicketEvent(1) is then not posted.
                EventBus.getDefault().post(new LiveErrorEvent(2));
                CLog.w("VoiceEngineInstance", "CCVoice Engine Error", e);
            }
        } else {
            EventBus.getDefault().post(new LiveErrorEvent(2));
        }
    }
}
