/*
 * Fetches the default room info through RoomRequestManager. registerCallback sends one request
 * whose reply goes to DefaultRoomInfoResponseHandler, and remove cancels it. Both calls use the
 * same public tag field, so it must not change between them.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class DefaultRoomInfoInterceptor implements CallbackRegistry {

    public String tag = "FastDefaultRoomInfoInterceptor";

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "FastDefaultRoomInfoInterceptor fast get default room");

        JsonData qos = JsonData.obtain();
        // A failure here is only logged, and the request is still sent, just without the gametype
        // key.
        try {
            qos.mJsonData.put("gametype", StringUtil.parseIntSafe(LiveInfoManager.getInstance().liveAnchorId));
        } catch (Exception e) {
            CLog.w(tag, "intercept json error", e);
        }
        RoomRequestManager.getInstance().sendRequest(tag, qos, new DefaultRoomInfoResponseHandler(this, callback));
    }

    @Override
    public void remove() {
        RoomRequestManager.getInstance().cancelRequest(tag);
    }
}
