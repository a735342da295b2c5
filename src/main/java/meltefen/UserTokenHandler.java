/*
 * Handles the TCP reply to a user-token request for one JwtHelper. A reply is processed only while
 * the helper is marked as requesting. The flag is cleared before handling, so a later duplicate
 * reply is ignored. A timeout clears the flag and notifies failure without checking it, even if a
 * reply already came.
 */
package meltefen;

import com.netease.cc.common.jwt.JwtHelper;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class UserTokenHandler extends TcpResponseHandler {

    public final JwtHelper helper;

    public UserTokenHandler(JwtHelper helper) {
        this.helper = helper;
    }

    public void onResponse(String tag, short sid, short cid, JsonData resjson) {
        if(JwtHelper.isRequesting(this.helper)) {
            JwtHelper.setRequesting(this.helper, false);
            JwtHelper.handleUserToken(this.helper, resjson);
        }
    }

    public void onTimeout(String tag, short sid, short cid) {
        Log.e(JwtHelper.TAG, "onEvent(TCPTimeoutEvent event) > request user token timeout", false);
        JwtHelper.setRequesting(this.helper, false);
        JwtHelper.notifyFailure(this.helper, "onEvent(TCPTimeoutEvent event) > request user token timeout");
    }
}
