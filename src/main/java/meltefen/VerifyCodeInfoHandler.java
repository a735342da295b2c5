/*
 * Parses the server's reply to a verify-code request into a VerifyCodeInfo and posts it on
 * EventBus as a CODE_ROOM_ENTER message. A timeout posts the same code with a null payload, so
 * listeners get one message whatever the outcome.
 */
package meltefen;

import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class VerifyCodeInfoHandler extends TcpResponseHandler {

	@Override
	public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
		VerifyCodeInfo verifyCodeInfo = JsonModel
				.parseObject(jsonData.optData(), VerifyCodeInfo.class);
		// Sent even when parsing yields null, so listeners must treat a null payload as a failure.
		EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ROOM_ENTER, verifyCodeInfo));
		if (verifyCodeInfo != null) {
			CLog.i("TAG_REAL_NAME", "verifyCodeInfo onResponse:" + verifyCodeInfo.toString());
		}
	}

	@Override
	public void onTimeout(String tag, short sid, short cid) {
		// Matches the null-payload case of onResponse, so listeners cannot tell a timeout from a
		// failed parse.
		EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ROOM_ENTER, null));
		CLog.w("TAG_REAL_NAME", "verifyCodeInfo onTimeout");
	}
}
