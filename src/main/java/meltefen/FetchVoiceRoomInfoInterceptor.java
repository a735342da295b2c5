/*
 * Starts a default voice room request under this interceptor's tag, handing the callback to a
 * DefaultRoomInfoHandler; remove cancels requests by that same tag.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

public class FetchVoiceRoomInfoInterceptor implements CallbackRegistry {

    public String tag = "FetchVoiceRoomInfoInterceptor";


    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "FetchVoiceRoomInfoInterceptor get default room");
        RoomRequestManager.getInstance().fetchDefaultVoiceRoomInfo(tag, new DefaultRoomInfoHandler(this, callback));
    }

    @Override
    public void remove() {
        RoomRequestManager.getInstance().cancelRequest(tag);
    }
}
