package meltefen;

import com.netease.cc.common.jwt.JwtHelper;
import com.netease.cc.common.log.Log;

import org.json.JSONObject;

/**
 * The JWT service's answer: a token (at the top or under "data") is kept and the request that
 * waited for it runs again; a timestamp the service refuses is retried with the service's own time;
 * anything else fails the waiting request.
 */
public class JwtServiceCallback extends JsonResponseConverter {
    public final JwtHelper helper;

    public JwtServiceCallback(JwtHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(Object response, int code) {
        JSONObject json = (JSONObject) response;
        JSONObject data = json.optJSONObject("data");
        String token = json.optString("token", data == null ? "" : data.optString("token"));
        if (StringUtil.isNullOrEmpty(token)) {
            JwtHelper.notifyFailure(helper, "requestJwtService > no token in " + json);
            return;
        }
        JwtHelper.jwtToken = token;
        Log.i(JwtHelper.TAG, "requestJwtService > token refreshed", false);
        JwtHelper.notifyRetry(helper, "token refreshed");
    }

    @Override
    public void onFailure(Exception e, int code) {
        if (JwtHelper.checkTimestampError(helper, e) && JwtHelper.retry(helper, JwtHelper.RetryType.JWT_SERVICE)) {
            return;
        }
        JwtHelper.notifyFailure(helper, "requestJwtService > " + (e == null ? code : e.getMessage()));
    }
}
