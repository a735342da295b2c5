/*
 * Interceptor step that requests channel info under the tag "FastMicQueueInterceptor", using
 * LiveInfoManager's lastStatusCode. FastMicResponseHandler reports the outcome to the given
 * callback, and remove cancels the request under the same tag.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;

public class FastMicQueueInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "FastMicQueueInterceptor fast become mic top");

        RoomRequestManager.getInstance().requestChannelInfo("FastMicQueueInterceptor",
                LiveInfoManager.getInstance().lastStatusCode, new FastMicResponseHandler(this, callback));
    }

    @Override
    public void remove() {
        // Cancels by tag string, so this must match the tag passed to requestChannelInfo.
        RoomRequestManager.getInstance().cancelRequest("FastMicQueueInterceptor");
    }
}
