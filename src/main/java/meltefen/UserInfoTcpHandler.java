package meltefen;

import android.text.TextUtils;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;

public class UserInfoTcpHandler extends TcpResponseHandler {
    public final UserInfoController controller;

    public UserInfoTcpHandler(UserInfoController userInfoController) {
        this.controller = userInfoController;
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onResponse(String str, short s, short s2, JsonData jsonData) {
        if (s != -24574) {
            if (s != 19) {
                if (s != 6144) {
                    return;
                }
                if (s2 != 13) {
                    if (s2 != 80) {
                        if (s2 == 112) {
                            CcUtils.reportCrashIfNeeded(false);
                        }
                    } else {
                        this.controller.handleCcToken(jsonData);
                    }
                } else {
                    this.controller.handleUserInfo(jsonData);
                }
            } else if (s2 == 18) {
                this.controller.handleFollowResult(jsonData);
            }
        } else if (s2 == 3 && jsonData != null && jsonData.mJsonData != null) {
            if (!TextUtils.equals(jsonData.mJsonData.optString("uid"), this.controller.uid)) {
                return;
            }
            this.controller.followerNum = jsonData.mJsonData.optInt("follower_num");
            EventBus.getDefault().post(new FansNumUpdateEvent());
        }
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onTimeout(String str, short s, short s2) {
        CLog.w("UInfoController", " onTimeout");
    }
}
