/*
 * Lazily created singleton for voice engine setup. It requests a voice ticket for the given vid
 * and sid, posting a LiveErrorEvent if the request throws, keeps a static retry counter, and can
 * add the unisdk device id to a nested info JSON string.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VoiceEngineInstance {
    public static VoiceEngineInstance instance;
    public static int retryCount = 3;

    public static synchronized VoiceEngineInstance getInstance() {
        if (instance == null) {
            instance = new VoiceEngineInstance();
        }

        return instance;
    }

    /**
     * 重置重试次数
     */
    public void resetRetry() {
        retryCount = 3;
    }

    /**
     * Returns the count before decrementing, so from 3 callers see 3, 2, 1, then 0 and negatives;
     * resetRetry restores 3.
     */
    public static int consumeRetry() {
        return retryCount--;
    }

    /**
     * 请求音频信息
     */
    public void requestAudioInfo(String vid, String sid) {
        try {
            CLog.i("VoiceEngineInstance", "req audio info " + vid);
            HttpRequestFactory.requestVoiceTicket(vid, new HashMap<String, String>(), sid, new VoiceTicketCallback(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new LiveErrorEvent(2));
            CLog.w("VoiceEngineInstance", "createEnginSesstion Error", e);
        }
    }

    /**
     * 在info中补充unisdk设备ID
     */
    public String fillWithUniSdkId(String info) {
        // info must be JSON whose info field is itself a JSON string; the device id goes into that
        // inner object, which is written back as a string. A parse error or an empty device id
        // returns info unchanged.
        String did = DeviceInfo.getDeviceIdentifier(AppContextHolder.getContext());
        if (did != null && !"".equals(did)) {
            try {
                JSONObject j = new JSONObject(info);
                String sdkInfo = j.optString("info");
                JSONObject js = new JSONObject(sdkInfo);
                js.put("unisdk_device_id", did);
                String newInfo = js.toString();
                j.remove("info");
                j.put("info", newInfo);
                return j.toString();
            } catch (Exception e) {
                Log.w("VoiceEngineInstance", "fillWithUniSdkId error", e, true);
            }
        }
        return info;
    }
}
