/*
 * Token listener for one RequestHolder. When fetching the token fails, it logs the reason and, if
 * the holder has a listener, reports the failure to it with code -1 and a null response body.
 */
package meltefen;

import com.netease.cc.common.jwt.JwtHelper;
import com.netease.cc.common.log.Log;

public class TokenFetchCallback implements JwtHelper.JwtListener {
    public final RequestHolder owner;

    public TokenFetchCallback(RequestHolder requestHolder) {
        this.owner = requestHolder;
    }

    public void onTokenFailed(String reason) {
        Log.e("NetBase", "令牌获取失败 : " + reason, false);
        JsonResponseHandler callback = this.owner.listener;
        if (callback != null) {
            callback.onFailure(new Exception("令牌获取失败"), -1, null);
        }
    }
}
