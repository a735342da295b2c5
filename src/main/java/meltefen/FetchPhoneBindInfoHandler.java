/*
 * Reads the account's bound phone number and binding flag from a server reply, stores both in
 * UserConfig, then posts a CODE_ROOM_LOADING message so listeners can re-read the updated config.
 * A missing payload or a timeout only ends the handling, without updating config or posting
 * anything.
 */
package meltefen;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class FetchPhoneBindInfoHandler extends TcpResponseHandler {

	@Override
	public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
		JSONObject data = jsonData.optData();
		// Without data nothing is stored and no event is posted, so listeners waiting for
		// CODE_ROOM_LOADING get no signal.
		if (data == null) {
			return;
		}
		CLog.i("TAG_REAL_NAME", "fetchPhoneBindInfo onResponse:" + data);
		UserConfig.setBindPhone(data.optString("mobile",""));
		// A missing mobile_bind field defaults to 1, so the account counts as bound unless the
		// server sends another value.
		UserConfig.setRealBindPhone(data.optInt("mobile_bind", 1) == 1);
		EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ROOM_LOADING));
	}

	@Override
	public void onTimeout(String tag, short sid, short cid) {
		CLog.w("TAG_REAL_NAME", "fetchPhoneBindInfo onTimeout");
	}
}
