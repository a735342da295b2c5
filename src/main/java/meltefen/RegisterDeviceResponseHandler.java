package meltefen;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

/**
 * The device registration reply (6144/105): result 0 makes the link usable, any other result is a
 * refusal shown to the user.
 */
public class RegisterDeviceResponseHandler extends TcpResponseHandler {
    public final LinkController owner;

    public RegisterDeviceResponseHandler(LinkController owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData response) {
        JSONObject data = response == null ? null : response.mJsonData;
        if (data != null && data.optInt("result", -1) == 0) {
            owner.onConnectSuccess(data);
        } else {
            owner.handleRegisterDeviceFailed(data);
        }
    }
}
