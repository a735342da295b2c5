/*
 * Handles the TCP reply to the room video state query made while opening a live stream. A timeout
 * ends with a timeout message. A reply that the checker says needs no room switch cancels through
 * the callback. Any other case, including a reply with no JSON, ends with the already-live
 * message.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;

public class LivingStateHandler extends TcpResponseHandler {

    public final LivingCheckInterceptor checker;
    public final CallbackRegistry.Callback2 callback;

    public LivingStateHandler(LivingCheckInterceptor checker, CallbackRegistry.Callback2 callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        CLog.i("OpenLiveInterceptorChain","CheckIsLivingInterceptor queryRoomVideoState time out" );
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_time_out, new Object[0]), true, true);
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        // A null JsonData or an empty payload skips the checker and falls through to the
        // already-live result below.
        if (jsonData != null  && jsonData.mJsonData != null) {
            CLog.i("OpenLiveInterceptorChain","CheckIsLivingInterceptor queryRoomVideoState-->" + jsonData.mJsonData);
            if(!checker.shouldSwitchRoom(jsonData.mJsonData)){
                callback.onCancel();
                return;
            }
        }
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_parameter_config_is_live, new Object[0]), true, true);
    }
}
