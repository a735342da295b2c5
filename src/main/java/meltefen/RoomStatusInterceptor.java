package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

/**
 * Goes on only when the earlier steps have found the room and channel to go live in.
 */
public class RoomStatusInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        LiveInfoManager manager = LiveInfoManager.getInstance();
        CLog.i("OpenLiveInterceptorChain", "RoomStatusInterceptor room:" + manager.lastFansNum + " channel:" + manager.lastStatusCode);
        if (manager.lastFansNum > 0 && manager.lastStatusCode > 0) {
            callback.onCancel();
        } else {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_text_live_invalid), true, true);
        }
    }

    @Override
    public void remove() {
    }
}
