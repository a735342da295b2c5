/*
 * Dispatches TCP replies for UserInfoController by sid and cid. Under sid 6144, cid 13 goes to
 * handleUserInfo, cid 80 to handleCcToken and cid 112 to CcUtils.reportCrashIfNeeded(false). Sid
 * 19 with cid 18 goes to handleFollowResult, and sid -24574 with cid 3 updates the follower count
 * directly. Any other pair is ignored, and timeouts are only logged.
 */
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
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        if (sid != -24574) {
            if (sid != 19) {
                if (sid != 6144) {
                    return;
                }
                if (cid != 13) {
                    if (cid != 80) {
                        if (cid == 112) {
                            CcUtils.reportCrashIfNeeded(false);
                        }
                    } else {
                        this.controller.handleCcToken(jsonData);
                    }
                } else {
                    this.controller.handleUserInfo(jsonData);
                }
            } else if (cid == 18) {
                this.controller.handleFollowResult(jsonData);
            }
        } else if (cid == 3 && jsonData != null && jsonData.mJsonData != null) {
            // The reply's uid is read as a string, so an int uid sent as 1234 compares as "1234";
            // a reply for any other user is dropped.
            if (!TextUtils.equals(jsonData.mJsonData.optString("uid"), this.controller.uid)) {
                return;
            }
            // A missing follower_num sets the count to 0 and still posts FansNumUpdateEvent, which
            // carries no value of its own.
            this.controller.followerNum = jsonData.mJsonData.optInt("follower_num");
            EventBus.getDefault().post(new FansNumUpdateEvent());
        }
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onTimeout(String tag, short sid, short cid) {
        CLog.w("UInfoController", " onTimeout");
    }
}
