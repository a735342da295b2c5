/*
 * Interceptor step that sends an enter-room request built from the last fans number and status
 * code in LiveInfoManager; EnterRoomResponseHandler reports the outcome to the chain's callback.
 * The request is tagged "EnterRoomInterceptor" and remove cancels by that same tag, so the two
 * strings must stay equal.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class EnterRoomInterceptor implements CallbackRegistry {
    public EnterRoomInterceptor() {
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "EnterRoomInterceptor enterRoom");
        RoomRequestManager.getInstance().enterRoom("EnterRoomInterceptor", LiveInfoManager.getInstance().lastFansNum, LiveInfoManager.getInstance().lastStatusCode, new EnterRoomResponseHandler(this, callback));
    }

    @Override
    public void remove() {
        CLog.i("OpenLiveInterceptorChain", "EnterRoomInterceptor remove");
        RoomRequestManager.getInstance().cancelRequest("EnterRoomInterceptor");
    }
}
