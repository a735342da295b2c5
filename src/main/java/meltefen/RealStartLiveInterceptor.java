/*
 * Interceptor step that posts LiveChainEvent(1) on the EventBus and then reports success to the
 * chain through onStart; remove does nothing.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import org.greenrobot.eventbus.EventBus;

public class RealStartLiveInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        CLog.i("OpenLiveInterceptorChain", "RealStartLiveInterceptor real start live");
        // 实际开播.
        EventBus.getDefault().post(new LiveChainEvent(1));
        callback.onStart();
    }


    @Override
    public void remove() {
    }

}
