/*
 * A Runnable holding a Callback2: when run it logs a real-name success message and then calls the
 * callback's onCancel; RealNameInterceptor hands it on as the authorized step.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

public class RealNameCallback implements Runnable {
    public final CallbackRegistry.Callback2 callback;

    public RealNameCallback(RealNameInterceptor realNameInterceptor, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CLog.d("TAG_REAL_NAME", "CheckRealNameInterceptor: RealName successfully!");
        this.callback.onCancel();
    }
}
