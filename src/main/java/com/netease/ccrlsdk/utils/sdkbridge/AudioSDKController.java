/*
 * Bridges outside SDK calls to the voice live screen. openSDK either opens that screen or closes
 * the SDK. openMainActivity reads the game fields from the shared init config and passes them on,
 * using LiveEndConfig.useDialogStyle to choose between a dialog and a full activity. controllSDK
 * hands back the incoming JSON as a string.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import meltefen.LiveEndConfig;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioSDKController implements SDKController {

    public static final String TAG = "AudioSDKController";

    @Override
    public String controllSDK(JSONObject jsonObject) throws JSONException {
        String methodName = jsonObject.optString(SdkConstants.FUNC);
        switch (methodName) {
            case SdkConstants.MethodId.GET_LIVE_INFO:
                break;
            case SdkConstants.MethodId.SET_ROOM_INFO:
                break;
            default:
                break;
        }
        return jsonObject.toString();
    }


    @Override
    public void openMainActivity() {
        // The manager singleton's init config must already be set, because its fields are read
        // here without a null check.
        LiveSDKInitConfig liveSDKInitConfig = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        String game = liveSDKInitConfig.gameType;
        String gameName = liveSDKInitConfig.gameName;
        String subGame = liveSDKInitConfig.mainTag;
        String subGameCode=liveSDKInitConfig.subTag;
        String gameIcon=liveSDKInitConfig.coverUrl;
        if(LiveEndConfig.useDialogStyle){
            VoiceLiveDialogFragment.show(game,gameName,subGame,subGameCode,gameIcon);
        }else {
            VoiceLiveActivity.launch(game,gameName,subGame,subGameCode,gameIcon);
        }
    }

    @Override
    public void openSDK(boolean isOpenedMainActivity) {
        // A false value goes to LiveEndConfig.closeSDK rather than doing nothing.
        if (isOpenedMainActivity) {
            openMainActivity();
        } else {
            LiveEndConfig.closeSDK();
        }
    }
}
