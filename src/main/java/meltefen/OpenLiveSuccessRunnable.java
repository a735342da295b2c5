/*
 * Success counterpart of OpenLiveFailedRunnable: it runs the same interceptor teardown and
 * EventBus unregister but does not release screen capture, and calls onSuccess.
 */
package meltefen;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class OpenLiveSuccessRunnable implements Runnable {
    public final OpenLiveInterceptorChain holder;

    public OpenLiveSuccessRunnable(OpenLiveInterceptorChain holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Iterator<CallbackRegistry> it = this.holder.interceptors.iterator();
        while (it.hasNext()) {
            it.next().remove();
        }
        // The callback is optional; with none set, only the teardown happens.
        OpenLiveInterceptorChain.OpenLiveCallback callback = this.holder.callback;
        if (callback != null) {
            callback.onSuccess();
        }
        EventBus.getDefault().unregister(this.holder);
        this.holder.interceptors.clear();
    }
}
