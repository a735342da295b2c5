package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;

/**
 * Logs the game settings the live starts with (quality, audio restart) and goes on.
 */
public class GameConfigInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        LiveInfoManager manager = LiveInfoManager.getInstance();
        CLog.i("OpenLiveInterceptorChain", "GameConfigInterceptor game:" + manager.liveAnchorId
                + " quality:" + manager.liveQuality + " autoRestart:" + manager.autoRestart);
        callback.onCancel();
    }

    @Override
    public void remove() {
    }
}
