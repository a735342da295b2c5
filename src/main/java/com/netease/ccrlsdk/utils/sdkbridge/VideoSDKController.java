/*
 * Bridges outside SDK calls to the video live setting screen in the same way as the audio bridge,
 * but passes only the game type and game name from the shared init config. openSDK either opens
 * that screen or closes the SDK. LiveEndConfig.useDialogStyle chooses between a dialog and a full
 * activity.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import meltefen.LiveEndConfig;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSDKController implements SDKController {

    public static final String TAG = "VideoSDKController";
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
        // The init config is read without a null check, so the manager must have it set before
        // this runs.
        LiveSDKInitConfig liveSDKInitConfig = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        String game = liveSDKInitConfig.gameType;
        String gameName = liveSDKInitConfig.gameName;
        if(LiveEndConfig.useDialogStyle){
            LiveSettingDialogFragment.show(game, gameName);
        }else {
            LiveSettingActivity.launchLiveSetting(game, gameName);
        }
    }

    @Override
    public void openSDK(boolean isOpenedMainActivity) {
        if (isOpenedMainActivity) {
            openMainActivity();
        } else {
            LiveEndConfig.closeSDK();
        }
    }
}
