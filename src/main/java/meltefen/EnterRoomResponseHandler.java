/*
 * Handles the server reply to an enter-room request and reports the outcome both as an
 * EnterRoomEvent on the default EventBus and as a call on the stored callback. A result of 0
 * updates LiveInfoManager from the role fields, posts event 1 and calls onCancel. Any other
 * result, a missing body or a timeout posts event 2 and calls onResult with a reason text.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.EnterRoomEvent;

import org.greenrobot.eventbus.EventBus;

public class EnterRoomResponseHandler extends TcpResponseHandler {
    public final CallbackRegistry.Callback2 callback;

    public EnterRoomResponseHandler(EnterRoomInterceptor interceptor, CallbackRegistry.Callback2 interceptorCallback) {
        this.callback = interceptorCallback;
    }

    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        String optString;
        if (jsonData != null && jsonData.mJsonData != null) {
            CLog.i("OpenLiveInterceptorChain", StringUtils2.newBuilder("enterRoom-->").append(jsonData.mJsonData).toString());
            if (jsonData.mJsonData.optInt("result") == 0) {
                // Both role fields are optional. optString gives "" when a field is absent, which
                // skips that update, and parseIntSafe turns present text into an int.
                String subRole = jsonData.mJsonData.optString("role_in_current_subcid");
                optString = jsonData.mJsonData.optString("role_in_rootcid");
                if (StringUtil.isNotEmptyOrNull(subRole)) {
                    LiveInfoManager.getInstance().onStatusChanged(StringUtil.parseIntSafe(subRole));
                }
                if (StringUtil.isNotEmptyOrNull(optString)) {
                    // The role in the root channel is what gets passed to onErrorChanged.
                    LiveInfoManager.getInstance().onErrorChanged(StringUtil.parseIntSafe(optString));
                }
                EventBus.getDefault().post(new EnterRoomEvent(1));
                // Returning here keeps the failure event and onResult below from also running on
                // success.
                this.callback.onCancel();
                return;
            }
            // On a non-zero result the server's reason text is the message. Without a body, the
            // fixed failure text set below is used instead.
            optString = jsonData.mJsonData.optString("reason");
        } else {
            optString = "请求进房间失败";
        }
        EventBus.getDefault().post(new EnterRoomEvent(2));
        this.callback.onResult(optString, true, true);
    }

    public void onTimeout(String tag, short sid, short cid) {
        CLog.i("OpenLiveInterceptorChain", "EnterRoomInterceptor enterRoom time out");
        EventBus.getDefault().post(new EnterRoomEvent(2));
        this.callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
    }
}
