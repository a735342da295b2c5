/*
 * Interceptor step that proceeds only when LiveInfoManager reports paused: it then posts
 * LiveChainEvent(4) and calls onStart; otherwise it fails the chain with a message and both flags
 * true.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

public class RealStartVoiceLiveInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "RealStartVoiceLiveInterceptor real start voice live");
        if (LiveInfoManager.getInstance().paused) {
            //开始语音直播。
            EventBus.getDefault().post(new LiveChainEvent(4));
            callback.onStart();
        } else {
            callback.onResult("开播参数错误:普通直播不能使用语音直播流程", true, true);
        }
    }

    /**
     * Nothing is registered here, so there is nothing to remove.
     */
    @Override
    public void remove() {
    }

}
