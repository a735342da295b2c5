/*
 * Runs the failure end of an OpenLiveInterceptorChain: it tears down the chain's interceptors and
 * screen capture, then reports the failure message and flags to the chain's callback.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class OpenLiveFailedRunnable implements Runnable {
    public final OpenLiveInterceptorChain holder;
    public final String message;
    public final boolean showToast;
    public final boolean reportEvent;

    public OpenLiveFailedRunnable(OpenLiveInterceptorChain holder, String message, boolean showToast, boolean reportEvent) {
        this.holder = holder;
        this.message = message;
        this.showToast = showToast;
        this.reportEvent = reportEvent;
    }

    /**
     * The order matters: each registry is removed and capture released before the callback hears
     * of the failure. The chain leaves EventBus and its interceptor list is cleared last, so it
     * holds no registries afterwards.
     */
    @Override
    public void run() {
        CLog.i("OpenLiveInterceptorChain", "OpenLiveInterceptorChain proceedFailed.do remove");
        Iterator<CallbackRegistry> it = this.holder.interceptors.iterator();
        while (it.hasNext()) {
            it.next().remove();
        }
        ScreenCaptureManager.INSTANCE.release();
        OpenLiveInterceptorChain.OpenLiveCallback callback = this.holder.callback;
        if (callback != null) {
            callback.onFailure(this.message, this.showToast, this.reportEvent);
        }
        EventBus.getDefault().unregister(this.holder);
        this.holder.interceptors.clear();
    }
}
