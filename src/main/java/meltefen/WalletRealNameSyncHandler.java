/*
 * Turns the reply to a wallet real-name sync into an EventBus MessageCode event with no payload.
 */
package meltefen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;

public final class WalletRealNameSyncHandler extends TcpResponseHandler {
    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        if (data.success()) {
            EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ERROR_A, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse");
            return;
        }
        EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ERROR_B, null));
        CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse not successfully");
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ERROR_B, null));
        CLog.w("TAG_REAL_NAME", "syncWalletRealNameInfo onTimeout");
    }
}
