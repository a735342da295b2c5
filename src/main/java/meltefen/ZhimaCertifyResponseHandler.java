/*
 * Turns replies to the real-name certification request into EventBus MessageCode events. A
 * successful reply parses its data into ZhimaVerifyInfo and posts CODE_LOGIN with it. A failed
 * reply posts CODE_LOGOUT with the server's reason, and a timeout posts CODE_LOGOUT with a
 * localized timeout message. Subscribers learn the outcome only from these posts.
 */
package meltefen;

import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public final class ZhimaCertifyResponseHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        if (jsonData.success()) {
            ZhimaVerifyInfo info = JsonModel.parseObject(jsonData.optData(), ZhimaVerifyInfo.class);
            if (info != null) {
                CLog.i("TAG_REAL_NAME", StringUtils2.newBuilder("zhimaCertify onResponse successfully:").append(info.toString()).toString());
            }
            // Posted even when parsing yields null, so subscribers must accept a null payload with
            // CODE_LOGIN.
            EventBus.getDefault().post(new MessageCode(MessageCode.CODE_LOGIN, info));
        } else {
            // The reason is null when the reply has no JSON body; it is passed on as is.
            String reason = jsonData.mJsonData == null ? null : jsonData.mJsonData.optString("reason");
            CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse not successfully:" + reason);
            EventBus.getDefault().post(new MessageCode(MessageCode.CODE_LOGOUT, reason));
        }
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        // A timeout gives subscribers a readable reason in the same shape as a server failure.
        String reason = ResourceHelper.getString(R.string.ccrlsdk_text_zhima_auth_timeout, new Object[0]);
        EventBus.getDefault().post(new MessageCode(MessageCode.CODE_LOGOUT, reason));
        CLog.w("TAG_REAL_NAME", "zhimaCertify onTimeout");
    }
}
