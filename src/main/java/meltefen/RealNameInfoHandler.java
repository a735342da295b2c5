/*
 * TCP response handler for a real-name info query. It saves the reply data, then notifies
 * listeners by posting a default MessageCode on the default EventBus.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class RealNameInfoHandler extends TcpResponseHandler {
    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        JSONObject data = jsonData.optData();
        if (data != null) {
            CLog.i("TAG_REAL_NAME", StringUtils2.newBuilder("checkRealNameInfo onResponse:").append(data.optInt("status")).toString());
        }

        // This also runs when data is null, and the event is posted either way.
        CcUtils.saveRealNameAuthInfo(data);
        EventBus.getDefault().post(new MessageCode(MessageCode.CODE_DEFAULT));
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        // A timeout only logs a warning: nothing is saved and no event is posted.
        CLog.w("TAG_REAL_NAME", "checkRealNameInfo onTimeout");
    }
}
