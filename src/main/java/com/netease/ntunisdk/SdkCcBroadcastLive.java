package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel "cc_broadcast_live": the game's record-live calls, {"methodId":"ccVideoLiveConvertor",
 * "channel":"cc_broadcast_live","func":...}, go to the live SDK, which the first of them starts
 * with the game's props (see {@link #initConfig}).
 * The SDK's answers and events go back to the game under the same methodId and channel.
 */
public class SdkCcBroadcastLive extends SdkBase {
    private static final String TAG = "UniSDK SdkCcBroadcastLive";
    private static final String CHANNEL = "cc_broadcast_live";
    private static final String METHOD_ID = "ccVideoLiveConvertor";

    public SdkCcBroadcastLive(Context context) {
        super(context);
    }

    @Override
    public void extendFunc(String json) {
        try {
            JSONObject call = new JSONObject(json);
            if (!METHOD_ID.equals(call.optString("methodId")) || !CHANNEL.equals(call.optString("channel"))) {
                return;
            }
            CCRecordLiveSDKMgr live = CCRecordLiveSDKMgr.getInstance();
            if (!live.hasInitSDK()) {
                // A first call's ticket (updateTicketInfo) is in place before the start-up task,
                // which runs off this thread, sends it in its auto login.
                live.loginToken = call.optString("ticket", live.loginToken);
                LiveSDKInitConfig config = initConfig();
                config.ticketType = call.optInt("ticketType", config.ticketType);
                live.init(myCtx, config, new CCRecordLiveSDKMgr.SDKEventListener() {
                    @Override
                    public void onEvent(String event) {
                        toGame(event);
                    }
                });
            }
            toGame(live.controllSDK(json));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e.getMessage());
        }
    }

    /**
     * The live SDK's start config from the props the game set; an unset prop keeps the default.
     * liveType: 1 screen (video) live, 2 voice live; ticketType 1: the player logs in to CC with
     * the ticket the game hands with updateTicketInfo.
     */
    private LiveSDKInitConfig initConfig() {
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.liveType = getPropInt(SdkConstants.LIVE_TYPE, config.liveType);
        config.gameType = getPropStr("gameType", config.gameType);
        config.gameName = getPropStr("gameName", config.gameName);
        config.mainTag = getPropStr("mainTag", config.mainTag);
        config.subTag = getPropStr("subTag", config.subTag);
        config.coverUrl = getPropStr("coverUrl", config.coverUrl);
        config.gameUid = getPropStr("gameUid", config.gameUid);
        config.extra = getPropStr("extra", config.extra);
        config.urs = getPropStr("urs", config.urs);
        config.ticketType = getPropInt("ticketType", config.ticketType);
        return config;
    }

    private void toGame(String answer) {
        try {
            extendFuncCall(new JSONObject(answer).put("methodId", METHOD_ID).put("channel", CHANNEL).toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "not JSON: " + answer);
        }
    }

    @Override
    public void exit() {
        if (CCRecordLiveSDKMgr.getInstance().hasInitSDK()) {
            CCRecordLiveSDKMgr.getInstance().destroy();
        }
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getSDKVersion() {
        return "";
    }
}
