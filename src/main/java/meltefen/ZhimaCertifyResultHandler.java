/*
 * Turns the certify-result reply into an EventBus CODE_PAY event carrying the parsed
 * ZhimaAuthResult.
 */
package meltefen;

import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class ZhimaCertifyResultHandler extends TcpResponseHandler {
    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        // A reply without a data object posts nothing, so subscribers get no event in that case.
        JSONObject resultJson = data.optData();
        if (resultJson != null) {
            CLog.i("TAG_REAL_NAME", StringUtils2.newBuilder("zhimaCertifyResult onResponse:").append(resultJson.toString()).toString());
            EventBus.getDefault().post(new MessageCode(MessageCode.CODE_PAY, JsonModel.parseObject(resultJson, ZhimaAuthResult.class)));
        }
    }

    /**
     * A timeout posts CODE_PAY with a null payload; subscribers must handle null in place of a
     * result.
     */
    @Override
    public void onTimeout(String tag, short sid, short cid) {
        EventBus.getDefault().post(new MessageCode(MessageCode.CODE_PAY, null));
        CLog.w("TAG_REAL_NAME", "zhimaCertifyResult onTimeout");
    }
}
