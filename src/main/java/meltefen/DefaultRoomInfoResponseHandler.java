/*
 * Handles the reply to a default-room-info request over TCP. It reports success through the
 * callback's onCancel and failure through onResult, which gets a message. A success reply stores
 * two numbers from the reply's data on the LiveInfoManager singleton.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.json.JSONObject;

public class DefaultRoomInfoResponseHandler extends TcpResponseHandler {

    public final CallbackRegistry.Callback2 callback;

    public DefaultRoomInfoResponseHandler(DefaultRoomInfoInterceptor interceptor, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        // A missing reply or missing JSON body ends here without invoking either callback method.
        if (null == data || null == data.mJsonData) {
            return;
        }

        CLog.i("OpenLiveInterceptorChain", "fetchDefaultRoomInfo-->" + data.mJsonData);
        int result = data.mJsonData.optInt("result");

        if (result == 0) {
            // When the reply succeeds but has no "data" object, nothing is stored and no callback
            // fires.
            JSONObject dataJson = data.mJsonData.optJSONObject("data");
            if (dataJson != null) {
                LiveInfoManager.getInstance().lastFansNum = dataJson.optInt("rid");
                LiveInfoManager.getInstance().lastStatusCode = dataJson.optInt("cid");
                callback.onCancel();
            }
        } else {
            String message = data.mJsonData.optString("reason");
            // A non-blank server "reason" always wins. Otherwise codes -1, 26, 1, 1537 and 257
            // each get a fixed message, and any other code passes the blank reason through.
            if (StringUtil.isBlankOrNull(message)) {
                switch (result) {
                    case -1:
                        message = "网络异常，请稍后重试";
                        break;
                    case 26:
                        message = "房间初始化失败";
                        break;
                    case 1:
                        message = "频道不存在";
                        break;
                    case 1537:
                        message = "您暂时无法开播，请联系客服";
                        break;
                    case 257:
                        message = "请先进行实名认证";
                        break;
                }
            }
            callback.onResult(message, true, true);
        }
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        CLog.i("OpenLiveInterceptorChain", "FastDefaultRoomInfoInterceptor fetchDefaultRoomInfo time out");
        // A timeout reports a string resource through the same error path as a failed result.
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_time_out), true, true);
    }
}
