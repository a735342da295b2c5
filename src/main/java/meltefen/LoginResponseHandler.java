/*
 * Forwards login replies to the login task's callback and, once a login result has been delivered,
 * clears the task's auto-login flag, resets its retry count and cancels its pending retry task. A
 * kick-out reply hands its payload to callback.onSuccess. Replies with any other sid and cid are
 * ignored.
 */
package meltefen;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

/**
 * Routes login-related TCP replies: sid 2 with cid 1 carries the login result, sid 6144 with cid
 * 20 means the user was logged out.
 */
public class LoginResponseHandler extends TcpResponseHandler {
    public final LiveLoginTask loginTask;

    public LoginResponseHandler(LiveLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        if (sid != 2) {
            if (sid == 6144 && cid == 20) {
                Log.i("TAG_LOGIN", "CID_BE_LOGOUTED");
                RoomCallback callback = this.loginTask.callback;
                // On the kick-out path every missing piece is only logged and dropped, with no
                // callback at all, unlike the login reply path below, which reports a failure.
                if (callback == null) {
                    Log.w("TAG_LOGIN", "onKickedOut > mLoginCallback is null", true);
                    return;
                } else if (data == null) {
                    Log.w("TAG_LOGIN", "onKickedOut > jsonData is null", true);
                    return;
                } else if (data.mJsonData == null) {
                    Log.w("TAG_LOGIN", "onKickedOut > jsonData.mJsonData is null", true);
                    return;
                } else {
                    callback.onSuccess(data.mJsonData);
                    return;
                }
            }
            return;
        }
        switch (cid) {
            case 1:
                // Returning here also skips the retry reset below, so the auto-login flag, retry
                // count and scheduled retry task are left as they were.
                if (this.loginTask.callback == null) {
                    Log.w("TAG_LOGIN", "onReceiverLoginInfo > mLoginCallback is null", true);
                    return;
                }
                // An empty JSONObject is passed so the callback always receives a non-null object;
                // the retry state is not reset on this path.
                if (data == null) {
                    Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData is null", true);
                    this.loginTask.callback.onFailure(new JSONObject());
                    return;
                } else if (data.mJsonData == null) {
                    Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData.mJsonData is null", true);
                    this.loginTask.callback.onFailure(new JSONObject());
                    return;
                } else {
                    // A missing result field counts as -1 and goes to onFailure; result 0 goes to
                    // onError, which LoginManager takes as the login's success.
                    int loginResult = data.mJsonData.optInt("result", -1);
                    if (loginResult == 0) {
                        this.loginTask.callback.onError(data.mJsonData);
                    } else {
                        this.loginTask.callback.onFailure(data.mJsonData);
                    }
                    // The reset runs after either result, so a failed login with a result present
                    // stops automatic retries just as a successful one does.
                    this.loginTask.setAutoLogin(false);
                    this.loginTask.retryCount = 0;
                    // Without a main handler the retry task cannot be removed here, but the count
                    // and flag are already reset.
                    if (AppContextHolder.getMainHandler() != null) {
                        AppContextHolder.getMainHandler().removeCallbacks(this.loginTask.retryTask);
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }
}
