/*
 * Handles the TCP reply to a fast mic-queue request and reports the outcome through a Callback2. A
 * missing JSON body or a timeout reports a localized error string, and a nonzero result reports
 * the server's reason. A result of 0 does not call back directly: it posts a MicQueueRetryRunnable
 * holding this handler to the main thread.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;

public class FastMicResponseHandler extends TcpResponseHandler {
    public final CallbackRegistry.Callback2 callback;

    public FastMicResponseHandler(FastMicQueueInterceptor fastMicQueueInterceptor, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData json) {
        if (json == null || json.mJsonData == null) {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_err_request), true, true);
            return;
        }

        CLog.i("OpenLiveInterceptorChain", "FastMicQueueInterceptor fastBecomeMicHeader->" + json.mJsonData);
        // optInt returns 0 when result is absent, so a reply without that key takes the success
        // branch.
        int result = json.mJsonData.optInt("result");
        if (result == 0) {
            MainHandler.post(new MicQueueRetryRunnable(this));
        } else {
            String reason = json.mJsonData.optString("reason");
            callback.onResult(reason, true, true);
        }
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        CLog.i("OpenLiveInterceptorChain", "FastMicQueueInterceptor time out");
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
    }

}
