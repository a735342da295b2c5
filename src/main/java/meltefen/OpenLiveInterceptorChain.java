/*
 * Runs a list of CallbackRegistry steps one after another, handing itself to each step as its
 * callback. Each onCancel call starts the next step, onStart posts the success path to the main
 * thread, and onResult posts the failure path. The shared static LiveStartChain.startState must
 * match this chain's own index before a step runs, so the two counters advance together. A
 * LiveChainEvent with id 2 is routed into the failure path.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenLiveInterceptorChain implements CallbackRegistry.Callback2 {
    private static final String TAG = "OpenLiveInterceptorChain";

    public OpenLiveCallback callback;
    public List<CallbackRegistry> interceptors;
    public int index = 0;

    public OpenLiveInterceptorChain(List<CallbackRegistry> liveInterceptors) {
        interceptors = liveInterceptors;
        // Registration lets onEvent receive LiveChainEvent posts from the moment the chain is
        // built.
        EventBus.getDefault().register(this);
    }

    public void setCallback(OpenLiveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        CLog.i(TAG, "OpenLiveInterceptorChain openLiveRealSuccess !!!");
        MainHandler.post(new OpenLiveSuccessRunnable(this));
    }

    @Override
    public void onResult(String reason, boolean showToast, boolean reportEvent) {
        CLog.i(TAG, "OpenLiveInterceptorChain proceedFailed.reason:" + reason);
        MainHandler.post(new OpenLiveFailedRunnable(this,reason, showToast, reportEvent));
    }

    @Override
    public void onCancel() {
        // Valid indexes run from 0 to the list size, where the size itself means every step has
        // already run.
        if (index < 0 || interceptors == null || index > interceptors.size()){
            CLog.i(TAG, "开播代码有错");
            return;
        }
        if (index == interceptors.size()) return;
        // If the global start state has moved away from this chain's index, the call is ignored.
        // Example: with index 1 and startState 2, no step runs.
        if (LiveStartChain.startState != index) return;
        CallbackRegistry interceptor = interceptors.get(index);
        CLog.i(TAG, "OpenLiveInterceptorChain proceed-->index:" + index + " interceptor:" + interceptor.getClass().getSimpleName());
        // Both counters advance before registerCallback, so a step that calls onCancel straight
        // back starts the next step. With two steps, three calls run step 0, then step 1, then
        // return at index 2.
        index++;
        LiveStartChain.startState++;
        interceptor.registerCallback(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        if (event.id == 2) {
            this.onResult(event.reason, true,true);
        }
    }

    public static interface OpenLiveCallback {
        void onStart();
        void onSuccess();
        void onFailure(String reason, boolean showToast, boolean reportEvent);
    }
}
