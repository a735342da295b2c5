/*
 * Lazily created singleton holding the current user's details, fed by TCP replies and broadcasts.
 * registerBroadcasts subscribes its shared UserInfoTcpHandler to four broadcasts, and fetchFans
 * sends a request through that same handler. The handler routes replies back to handleUserInfo,
 * handleCcToken and handleFollowResult. Each of those requires a result of 0, then stores fields
 * in UserConfig or AppConfig or posts an EventBus event. The uid field must hold the current
 * user's uid for detail and fan updates to be accepted.
 */
package meltefen;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoController {
    public static UserInfoController instance;
    public int followerNum;
    public String ccToken;
    public UserDetailInfo userDetail;
    /**
     * Starts empty; handleUserInfo and the fans reply compare incoming uids against it, so any
     * update whose uid differs is ignored.
     */
    public String uid = "";
    public String ccId;
    public String userName;
    public String nickname;
    public JSONObject userJson;
    public TcpResponseHandler handler = new UserInfoTcpHandler(this);

    public static UserInfoController getInstance() {
        if (instance == null) {
            instance = new UserInfoController();
        }
        return instance;
    }

    public final void handleUserInfo(JsonData jsonData) {
        if (jsonData == null) {
            Log.e("TAG_USER_INFO", "receiveUserInfo > jsonData is null", true);
            return;
        }
        // A missing result field counts as -1, so such a reply is logged and dropped like any
        // other nonzero result.
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            Log.e("TAG_USER_INFO", String.format(Locale.getDefault(), "receiveUserInfo > result: %d", Integer.valueOf(result)), true);
            return;
        }
        UserDetailInfo fromJson = UserDetailInfo.fromJson(jsonData.mJsonData.toString());
        if (fromJson == null) {
            Log.e("TAG_USER_INFO", "receiveUserInfo > failed to parse UserDetailInfo", true);
        } else if (fromJson.uid != null && fromJson.uid.equals(this.uid)) {
            this.userDetail = fromJson;
            UserConfig.setUserPUrl(fromJson.pUrl);
            UserConfig.setUserNickName(fromJson.nickname);
            UserConfig.setUserPUrl(fromJson.pUrl);
            UserConfig.setUserPType(fromJson.pType);
            UserConfig.setUserCCID(String.valueOf(fromJson.cuteId));
            UserConfig.setUserUID(fromJson.uid);
            UserConfig.setUserLabel(fromJson.label);
            UserConfig.setUserGender(fromJson.gender);
            // The event is posted after UserConfig is updated, so a subscriber reading UserConfig
            // when it gets the event sees the new values.
            EventBus.getDefault().post(new UserDetailHolder(this.userDetail));
        }
    }

    public final void handleCcToken(JsonData jsonData) {
        if (jsonData == null) {
            Log.e("TAG_USER_INFO", "receiverCcToken > jsonData is null", true);
            return;
        }
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result != 0) {
            Log.e("TAG_USER_INFO", String.format(Locale.getDefault(), "receiverCcToken > result: %d", Integer.valueOf(result)), true);
            return;
        }
        // A reply without a data object leaves the stored token unchanged without a log, while a
        // data object lacking cc_token stores an empty token.
        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        if (data != null) {
            String token = data.optString("cc_token", "");
            AppConfig.setCcToken(token);
            Log.d("TAG_USER_INFO", String.format("setCcToken ccToken = %s ", token), false);
        }
    }

    public void fetchFans(int uid) {
        JsonData request = JsonData.obtain();
        try {
            request.mJsonData.put("uid", uid);
            // The reply comes back to the shared handler, which matches sid -24574 with cid 3 and
            // checks the reply's uid against the stored one before it updates followerNum.
            TcpHelper.getInstance().send("fetchUserFans", (short) -24574, (short) 3, request, true, true, this.handler);
        } catch (JSONException e) {
            CLog.e("fetchUserFans", e);
        }
    }

    public void registerBroadcasts() {
        // Both tags are cancelled before the four broadcasts are registered again, three of them
        // under TAG_USER_INFO_BC and one under TAG_CC_TOKEN_BC.
        TcpHelper.getInstance().cancel("TAG_USER_INFO_BC");
        TcpHelper.getInstance().cancel("TAG_CC_TOKEN_BC");
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 6144, (short) 13, true, this.handler);
        TcpHelper.getInstance().recvBroadcast("TAG_CC_TOKEN_BC", (short) 6144, (short) 80, true, this.handler);
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 19, (short) 18, true, this.handler);
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO_BC", (short) 6144, (short) 112, true, this.handler);
    }

    public final void handleFollowResult(JsonData jsonData) {
        JSONObject json;
        // FollowResultEvent is posted only for a present JSON object whose result is 0; it carries
        // no data, and every failure posts nothing.
        if (jsonData != null && (json = jsonData.mJsonData) != null && json.optInt("result", -1) == 0) {
            EventBus.getDefault().post(new FollowResultEvent());
        }
    }
}
