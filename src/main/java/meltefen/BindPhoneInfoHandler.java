/*
 * Turns the server's reply to a phone-binding request into a BindPhoneInfo and broadcasts it on
 * EventBus as a CODE_ROOM_EXIT message. A timeout posts the same message code with a null payload,
 * so subscribers get exactly one event per request either way.
 */
package meltefen;

import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class BindPhoneInfoHandler extends TcpResponseHandler {

	@Override
	public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
		BindPhoneInfo bindPhoneInfo = JsonModel.parseObject(jsonData.optData(), BindPhoneInfo.class);
		// Posted before the null check, so subscribers also get the event when parsing yields null
		// and must handle a null payload.
		EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ROOM_EXIT, bindPhoneInfo));
		if (bindPhoneInfo != null) {
			CLog.i("TAG_REAL_NAME", "bindPhone onResponse:" + bindPhoneInfo.toString());
		}
	}

	@Override
	public void onTimeout(String tag, short sid, short cid) {
		// A null payload here is indistinguishable from a failed parse in onResponse.
		EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ROOM_EXIT, null));
		CLog.w("TAG_REAL_NAME", "bindPhone onTimeout");
	}
}
