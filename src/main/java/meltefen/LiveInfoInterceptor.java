/*
 * Reads the current live title from LiveInfoManager and passes it to CcUtils.searchWord. An
 * EnterRoomResultHandler carries the chain callback that receives the outcome. remove does
 * nothing.
 */
package meltefen;

import com.netease.ccrlsdk.live.LiveInfoManager;

public class LiveInfoInterceptor implements CallbackRegistry {
    public LiveInfoInterceptor() {
    }

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        String subcid = LiveInfoManager.getInstance().getLiveTitle();
        CcUtils.searchWord(subcid, new EnterRoomResultHandler(this, callback), null);
    }

    @Override
    public void remove() {
    }
}
