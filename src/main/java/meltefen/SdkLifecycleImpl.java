/*
 * Live delegate backed by the record-live SDK: it reports whether the SDK has initialized, wraps
 * itself in an SdkCallbackProxy as listener, and on close sends closeSDKEvent before destroying
 * the SDK.
 */
package meltefen;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

public final class SdkLifecycleImpl implements LiveTaskHolder.LiveDelegate {

    public boolean isInitialized() {
        return CCRecordLiveSDKMgr.getInstance().hasInitSDK();
    }

    public LiveMarker createListener() {
        return new SdkCallbackProxy(this);
    }

    public void close() {
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain().addCallbackLabel().put("func", "closeSDKEvent").build());
        CCRecordLiveSDKMgr.getInstance().destroy();
    }
}
