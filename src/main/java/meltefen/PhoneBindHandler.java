/*
 * Handles the phone-binding TCP response for ZhimaAuthActivity. It logs the response data and
 * reports to the activity whether a mobile number is present, which moves the authentication step
 * forward.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

import org.json.JSONObject;

public class PhoneBindHandler extends TcpResponseHandler {

    public final ZhimaAuthActivity activity;

    public PhoneBindHandler(final ZhimaAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {

        JSONObject data = jsonData.optData();
        if (data != null) {
            CLog.i("TAG_REAL_NAME", StringUtils2.newBuilder("recvBroadcast SID_3 CID_PHONE_BIND_INFO_40:").append(data.toString()).toString());
        }
        // A response without data returns here, so the auth step is left unchanged.
        if (data == null) {
            return;
        }
        String mobile = data.optString("mobile");
        // org.json's optString gives an empty string for a missing "mobile" key, so both a missing
        // and an empty number pass false.
        ZhimaAuthActivity.updateAuthStep(activity, StringUtil.isNotEmptyOrNull(mobile));
    }

}
