/*
 * Turns the server's reply to a live-status check into a single callback. A zero result code calls
 * onCancel. Any other code, a null payload or a timeout calls onResult with a message and two true
 * flags. Known result codes map to fixed messages. Unknown codes use the payload's non-empty
 * reason field, or else keep the generic network-error string.
 */
package meltefen;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;

import org.json.JSONObject;

/**
 * 检测用户状态结果回调
 */
public class CreateLiveResponseHandler extends TcpResponseHandler {

    public final CallbackRegistry.Callback2 callback;

    public CreateLiveResponseHandler(CallbackRegistry liveInterceptor, CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        // This default message is kept for a null payload and for unknown codes whose payload has
        // no usable reason.
        String reason = ResourceHelper.getString(R.string.ccrlsdk_tips_err_net);
        if (data == null) {
            callback.onResult(reason, true, true);
            return;
        }
        int result_code = data.optResultCode();
        // 结果码为0，走成功流程
        if (result_code == 0) {
            callback.onCancel();
        } else {
            switch (data.optResultCode()) {
                case 0x1A:
                    reason = "请求参数有误";
                    break;

                case 0x10:
                    reason = "开播标题包含敏感词";
                    break;
                case 0x030C:
                    reason = "封面为空";
                    break;
                case 0x01B1:
                    reason = "主播不在麦首";
                    break;
                case 0x01B6:
                    reason = "主播没有签约";
                    break;
                case 0x0603:
                    reason = "主播跟直播信息不相等";
                    break;
                case 0x0301:
                    reason = "用户不存在";
                    break;
                case 0x0507:
                    reason = "用户不在当前频道";
                    break;
                default:
                    if (data.mJsonData != null && StringUtil.isNotEmptyOrNull(data.mJsonData.optString("reason"))) {
                        reason = data.mJsonData.optString("reason");
                    }
                    break;
            }
            callback.onResult(reason, true, true);
        }
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        // A timeout reports the same generic network-error message as a null payload.
        callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tips_err_net), true, true);
    }

}
