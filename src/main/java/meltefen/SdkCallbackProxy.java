package meltefen;

import android.app.Activity;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

/**
 * The running SDK session's link to the host game: login results and being logged out go to the
 * game as SDK events.
 */
public class SdkCallbackProxy implements LiveMarker {
    public final SdkLifecycleImpl lifecycle;

    public SdkCallbackProxy(SdkLifecycleImpl lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void onLoginCallBack(Activity activity, boolean autoLogin, int resultCode, String reason) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel()
                .put("func", "onLoginCallBack").put("autoLogin", String.valueOf(autoLogin))
                .put("state", resultCode == 0 ? "1" : "0").put("code", String.valueOf(resultCode))
                .put("reason", reason == null ? "" : reason).build());
    }

    public void onBeLogoutNotify(Activity activity) {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel()
                .put("func", "onBeLogoutNotify").build());
    }
}
