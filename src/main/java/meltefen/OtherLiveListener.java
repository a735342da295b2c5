/*
 * Handles a TCP push about the current room. When result is 0 and ccid is neither "0" nor the
 * current user's nickname, it stops the live UI through the controller and shows a kick-out toast.
 */
package meltefen;

import android.widget.Toast;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;

/**
 * 监听当前直播间是否有其他人开播
 * <p>
 * 解析 result 与 ccid，若为他人开播则停止直播
 */
public class OtherLiveListener extends TcpResponseHandler {
    public final RoomStateController controller;

    public OtherLiveListener(RoomStateController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        if (jsonData != null && jsonData.mJsonData != null) {
            try {
                CLog.i("RoomStateController", "当前直播间有其他人开播监听-->" + jsonData.mJsonData.toString());
                // Missing fields default to result -1 and ccid "0", and each of these fails the
                // check below, so an incomplete message changes nothing.
                int result = jsonData.mJsonData.optInt("result", -1);
                String ccid = jsonData.mJsonData.optString("ccid", "0");
                if (result == 0 && !"0".equals(ccid) && !ccid.equals(UserInfoController.getInstance().nickname)) {
                    controller.stopLiveUi();
                    ToastUtil2.showRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_error_kick_out_other_living, Toast.LENGTH_LONG);
                }
            } catch (Exception ex) {
                CLog.e("RoomStateController", ex);
            }
        }

    }
}
