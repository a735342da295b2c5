/*
 * Prepares and launches the open-live interceptor chain for screen live (startLive) and voice live
 * (startVoiceLive). Each start sends a beginLiveButtonPressEvent to the SDK, zeroes startState,
 * and writes the launch settings into the LiveInfoManager singleton. It then rebuilds the shared
 * interceptor list after calling remove() on the previous run's entries. The list goes, in
 * insertion order, to a new OpenLiveInterceptorChain; the listener gets onStart and is attached,
 * and then the chain's onCancel is called. Both starts are synchronized on the instance, so two
 * launches on one LiveStartChain never fill the list at the same time.
 */
package meltefen;

import android.text.TextUtils;

import com.netease.cc.common.config.JsonTableConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveStartChain {

    /**
     * Static, so shared by every instance; each start sets it back to 0.
     */
    public static int startState = 0;
    /**
     * Kept between runs so resetInterceptorList can call remove() on the previous run's
     * interceptors before new ones are added.
     */
    public List<CallbackRegistry> interceptors = new ArrayList<>();


    public LiveStartChain() {
    }

    public synchronized void startLive(Object context, String gameType, String gameUid,
                                       LiveInfoManager.LiveQuality quality, OpenLiveInterceptorChain.OpenLiveCallback listener) {

        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "beginLiveButtonPressEvent").build());
        startState = 0;

        try {
            CLog.i("OpenLiveInterceptorChain", "start dealWithConfigJson: " + gameType);
            // Runs only when gameType is set and the config JSON is present; a blank value at
            // either step skips the block and leaves autoRestart as it was.
            if (!StringUtil.isBlankOrNull(gameType)) {
                String gametypes = JsonTableConfig.getValue("android_ccrecordlivesdk_config_json");
                if (!StringUtil.isBlankOrNull(gametypes)) {
                    CLog.i("OpenLiveInterceptorChain", "dealWithConfigJson: " + gametypes);
                    JSONObject jsonObject = new JSONObject(gametypes);
                    JSONArray gametypeArray = jsonObject.optJSONArray("gameType_v2");
                    if (gametypeArray != null && gametypeArray.length() != 0) {
                        boolean isOtherGame = true;
                        for (int i = 0; i < gametypeArray.length(); i++) {
                            if (gametypeArray.get(i) instanceof String) {
                                // Non-string entries are skipped. Example: config
                                // {"gameType_v2":["a"],"forceSysAudio":true} with gameType "a"
                                // sets autoRestart to false; with gameType "b" autoRestart is left
                                // untouched.
                                if (TextUtils.equals(gameType, (String) gametypeArray.get(i))) {
                                    isOtherGame = false;
                                    break;
                                }
                            }
                        }
                        if (!isOtherGame) {
                            boolean forceSysAudio = jsonObject.optBoolean("forceSysAudio", false);
                            LiveInfoManager.getInstance().autoRestart = !forceSysAudio;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed config JSON is only logged, and the launch still goes on.
            CLog.e("dealWithConfigJson", e);
        }
        //初始化基本配置
        LiveInfoManager.getInstance().liveAnchorId = gameType;
        LiveInfoManager.getInstance().liveRoomId = gameUid;
        LiveInfoManager.getInstance().liveQuality = quality;
        // Must come before the adds, or the new interceptors would be appended to the old ones.
        resetInterceptorList();
        interceptors.add(new NetworkCheckInterceptor());
        interceptors.add(new LoginCheckInterceptor());
        interceptors.add(new RealNameInterceptor());
        interceptors.add(new ScreenCaptureInterceptor());
        interceptors.add(new CheckPermissionInterceptor());
        interceptors.add(new FloatWindowPermissionInterceptor());
        interceptors.add(new MicPermissionTipInterceptor());
        interceptors.add(new MicPermissionInterceptor());
        interceptors.add(new LiveInfoInterceptor());
        interceptors.add(new DefaultRoomInfoInterceptor());
        // withType(1) marks the screen launch; startVoiceLive passes 2.
        interceptors.add(new LiveTypeInterceptor().withType(1));
        interceptors.add(new EnterRoomInterceptor());
        interceptors.add(new LivingCheckInterceptor());
        interceptors.add(new RoomStatusInterceptor());
        interceptors.add(new FastMicQueueInterceptor());
        interceptors.add(new GameConfigInterceptor());
        interceptors.add(new ViewInterceptor(context));
        interceptors.add(new RealStartLiveInterceptor());

        CLog.i("OpenLiveInterceptorChain", "click startLive-->title:" + LiveInfoManager.getInstance().getLiveTitle()
                + " gameType:" + gameType + " quality:" + quality + " interceptorList.size:" + interceptors.size());
        CLog.i("OpenLiveInterceptorChain", "userinfo-->uid:" + UserInfoController.getInstance().uid + " ccid:" + UserInfoController.getInstance().ccId
                + " nickName:" + (UserInfoController.getInstance().userDetail != null ? UserInfoController.getInstance().userDetail.nickname : "未登录"));
        OpenLiveInterceptorChain interceptorChain = new OpenLiveInterceptorChain(interceptors);
        // With a null listener, onStart is skipped and the chain runs with no callback set.
        if (listener != null) {
            listener.onStart();
            interceptorChain.setCallback(listener);
        }
        // Called last, after setCallback, so the listener is in place before the chain's onCancel
        // runs.
        interceptorChain.onCancel();
    }

    /**
     * Unlike startLive, this reads no config JSON and takes no quality or context. It stores the
     * cover, stream URL and room name, and swaps the screen-capture and float-window checks for
     * adult, voice-room-info and voice-mic interceptors.
     */
    public synchronized void startVoiceLive(String gameType, String gameUid, String coverUrl, String videoUrl,final String roomName, OpenLiveInterceptorChain.OpenLiveCallback listener) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "beginLiveButtonPressEvent").build());
        startState = 0;
        //初始化基本配置
        LiveInfoManager.getInstance().liveAnchorId = gameType;
        LiveInfoManager.getInstance().liveRoomId = gameUid;
        LiveInfoManager.getInstance().coverUrl = coverUrl;
        LiveInfoManager.getInstance().streamUrl = videoUrl;
        // paused is set to true before any interceptor runs.
        LiveInfoManager.getInstance().paused = true;
        LiveInfoManager.getInstance().liveRoomName = roomName;
        resetInterceptorList();
        interceptors.add(new NetworkCheckInterceptor());
        interceptors.add(new LoginCheckInterceptor());
        interceptors.add(new RealNameInterceptor());
        interceptors.add(new AdultCheckInterceptor());
        interceptors.add(new CheckPermissionInterceptor());
        interceptors.add(new MicPermissionTipInterceptor());
        interceptors.add(new MicPermissionInterceptor());
        interceptors.add(new LiveInfoInterceptor());
        interceptors.add(new FetchVoiceRoomInfoInterceptor());
        interceptors.add(new LiveTypeInterceptor().withType(2));
        interceptors.add(new EnterRoomInterceptor());
        interceptors.add(new LivingCheckInterceptor());
        interceptors.add(new RoomStatusInterceptor());
        interceptors.add(new FastMicQueueInterceptor());
        interceptors.add(new VoiceMicInterceptor());
        interceptors.add(new RealStartVoiceLiveInterceptor());
        CLog.i("OpenLiveInterceptorChain", "click startVoiceLive-->title:" + LiveInfoManager.getInstance().getLiveTitle()
                + " gameType:" + gameType + " interceptorList.size:" + interceptors.size());
        CLog.i("OpenLiveInterceptorChain", "userinfo-->uid:" + UserInfoController.getInstance().uid + " ccid:" + UserInfoController.getInstance().ccId
                + " nickName:" + (UserInfoController.getInstance().userDetail != null ? UserInfoController.getInstance().userDetail.nickname : "未登录"));
        OpenLiveInterceptorChain interceptorChain = new OpenLiveInterceptorChain(interceptors);
        if (listener != null) {
            listener.onStart();
            interceptorChain.setCallback(listener);
        }
        interceptorChain.onCancel();
    }


    /**
     * A null or empty list does nothing; otherwise each entry's remove() runs before the list is
     * cleared, and the same list object is reused.
     */
    public final void resetInterceptorList() {
        CLog.i("OpenLiveInterceptorChain", "resetInterceptorList");
        if (interceptors != null && interceptors.size() > 0) {
            for (CallbackRegistry interceptor : interceptors) {
                interceptor.remove();
            }
            interceptors.clear();
        }
    }
}
