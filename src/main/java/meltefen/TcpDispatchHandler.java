/*
 * Response handler for a login task that sends every TCP reply on to the task's
 * loginResponseHandler and, on a timeout, cancels through the task's callback when one is set.
 */
package meltefen;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class TcpDispatchHandler extends TcpResponseHandler {
    public final LiveLoginTask loginTask;

    public TcpDispatchHandler(LiveLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        this.loginTask.loginResponseHandler.onResponse(tag, sid, cid, data);
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onTimeout(String tag, short sid, short cid) {
        // The callback is read once into a local, so the null check and the onCancel call use the
        // same reference.
        RoomCallback callback = this.loginTask.callback;
        if (callback != null) {
            callback.onCancel();
        }
    }
}
