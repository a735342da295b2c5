/*
 * Gets a JWT for the logged-in user in two stages. The first stage sends a user-token request over
 * TCP (sid 3, cid 28), and UserTokenHandler passes the reply to onUserTokenReceived. The second
 * stage takes the stored userToken and POSTs a signed request to the JWT service, with
 * JwtServiceCallback handling the result. startWithListener resets a retry budget of 3, and
 * failures in both stages draw on that one budget through retryRequest; once it is spent,
 * notifyListenerFailure reports the error. The requesting flag stops a second TCP request from
 * going out while one is pending, and serverTime carries the server clock from an
 * INVALID_TIMESTAMP error into later attempts.
 */
package com.netease.cc.common.jwt;

import meltefen.CcUtils;
import meltefen.HttpRequestFactory;
import meltefen.JsonResponseHandler;
import meltefen.JwtServiceCallback;
import meltefen.MainHandler;
import meltefen.Md5Util;
import meltefen.RequestHolder;
import meltefen.TokenFetchCallback;
import meltefen.ResourceHelper;
import meltefen.StringUtil;
import meltefen.UrlPaths;
import meltefen.UserTokenHandler;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 提供JWT服务分配的Token数据
 *
 */
public class JwtHelper {
    public static final String TAG = JwtHelper.class.getName();

    public static String jwtToken;

    /**
     * Chooses what retryRequest sends again: USER_TOKEN repeats the TCP request, and JWT_SERVICE
     * repeats the HTTP POST using serverTime when one is known.
     */
    public enum RetryType {
        USER_TOKEN,
        JWT_SERVICE
    }

    /**
     * Fires on a background thread for the timeout of the same sid 3 / cid 28 request that
     * requestUserToken sends. It clears requesting so a later requestUserToken can send again, and
     * it reports failure at once without using a retry.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent event) {
        if (event.sid == 3 && event.cid == 28) {
            Log.e(TAG, "onEvent(TCPTimeoutEvent event) > request user token timeout", false);
            requesting = false;
            notifyListenerFailure("onEvent(TCPTimeoutEvent event) > request user token timeout");
        }
    }

    /**
     * The interface declares no methods, but both notify methods cast the listener to
     * TokenFetchCallback, so the listener passed to startWithListener must be one.
     */
    public interface JwtListener {
    }

    /**
     * 重试次数
     */
    public int retryCount;

    public JwtListener listener;

    /**
     * Token from the last successful TCP reply. It stays null until then, and requestJwtService
     * falls back to fetching it while it is null.
     */
    public String userToken;
    /**
     * Time from an INVALID_TIMESTAMP error body; requestJwtService(false) signs with it instead of
     * the local clock.
     */
    public String serverTime;
    /**
     * Set by requestUserToken; in this class it is cleared only by the timeout handler or through
     * setRequesting.
     */
    public boolean requesting = false;

    public JwtHelper() {
        ResourceHelper.register(this);
    }

    /**
     * Static forwarders to the instance members below, so code holding only a JwtHelper reference
     * can drive retries, failures and the requesting flag.
     */
    public static boolean checkTimestampError(JwtHelper helper, Exception ex) {
        return helper.parseTimestampError(ex);
    }

    public static void notifyRetry(JwtHelper helper, String reason) {
        helper.notifyListenerRetry(reason);
    }

    public static boolean retry(JwtHelper helper, RetryType type) {
        return helper.retryRequest(type);
    }

    public static void notifyFailure(JwtHelper helper, String reason) {
        helper.notifyListenerFailure(reason);
    }

    public static boolean isRequesting(JwtHelper helper) {
        return helper.requesting;
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setRequesting(JwtHelper helper, boolean requesting) {
        helper.requesting = requesting;
        return requesting;
    }

    public static void handleUserToken(JwtHelper helper, JsonData data) {
        helper.onUserTokenReceived(data);
    }

    /**
     * The budget of 3 is shared by both stages for this run. For example, two user-token failures
     * plus one JWT failure use it up, and the next failure goes to the listener.
     */
    public void startWithListener(JwtListener listener) {
        this.listener = listener;
        this.retryCount = 3;
        requestUserToken();
    }


    /**
     * True only for an HttpException whose body contains JWT_CLAIM_EXPIRED; a null or other
     * exception gives false.
     */
    public static boolean isExpiredHttpError(Exception ex) {
        return ex != null && ex instanceof HttpException && isClaimExpired(((HttpException) ex).body());
    }

    /**
     * Parses the HTTP error body as JSON. A body that is not JSON, or that has any other code,
     * returns false and leaves serverTime unchanged.
     */
    public final boolean parseTimestampError(Exception ex) {
        if (ex != null && ex instanceof HttpException) {
            String body = ((HttpException) ex).body();
            if (StringUtil.isNotEmptyOrNull(body)) {
                try {
                    JSONObject object = new JSONObject(body);
                    if ("INVALID_TIMESTAMP".equals(object.optString("code"))) {
                        serverTime = object.optString("time");
                        return true;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

    /**
     * A plain substring test, so the marker matches anywhere in the body; a null or empty body
     * gives false.
     */
    public static boolean isClaimExpired(String body) {
        if (StringUtil.isNotEmptyOrNull(body)) {
            try {
                return body.contains("JWT_CLAIM_EXPIRED");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Decrements before sending again, so a count of 3 allows three re-sends and the fourth call
     * returns false without sending. Callers treat false as the signal to report failure.
     */
    public final boolean retryRequest(RetryType type) {
        if (retryCount <= 0) {
            return false;
        } else {
            retryCount--;
            switch (type) {

                case USER_TOKEN:
                    requestUserToken();
                    break;
                case JWT_SERVICE:
                    requestJwtService(false);
                    break;
            }
            return true;
        }
    }

    /**
     * A login counts as valid only if the login state is true and both uid and eid are non-empty
     * and not "0". Without one, the method fails at once and spends no retry.
     */
    public final void requestJwtService(boolean useLocalTimestamp) {
        boolean isLogin = UserConfig.getLoginState();
        String uid = UserConfig.getUserUID();
        boolean isUidAvailable = StringUtil.isNotEmptyOrNull(uid) && !"0".equals(uid);
        String eid = UserConfig.getUserEID();
        boolean isEidAvailable = StringUtil.isNotEmptyOrNull(eid) && !"0".equals(eid);
        boolean isAvailableLogin = isLogin && isUidAvailable && isEidAvailable;
        if (!isAvailableLogin) {
            Log.e(TAG, "requestJwtService > is not valid login", false);
            notifyListenerFailure("requestJwtService > is not valid login");
            return;
        }
        if (userToken == null) {
            Log.e(TAG, "requestJwtService > user token is null", false);
            if (!retryRequest(RetryType.USER_TOKEN)) {
                notifyListenerFailure("requestJwtService > user token is null");
            }
            return;
        }
        // Unix seconds from the local clock; for example, 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        if (!useLocalTimestamp && StringUtil.isNotEmptyOrNull(serverTime)) {
            timestamp = serverTime;
        }
        String payload = String.format(Locale.getDefault(), "", "JWT_ANDROID", timestamp, userToken);
        // An empty MD5 result is treated like a token problem, so it retries the user-token stage
        // rather than the POST.
        String signature = Md5Util.md5(payload);
        if (StringUtil.isNullOrEmpty(signature)) {
            Log.e(TAG, "requestJwtService > md5 signature error", false);
            if (!retryRequest(RetryType.USER_TOKEN)) {
                notifyListenerFailure("requestJwtService > md5 signature error");
            }
            return;
        }
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authentication", signature);
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appid", "JWT_ANDROID");
        requestMap.put("uid", UserConfig.getUserUID());
        requestMap.put("", UserConfig.getUserEID());
        requestMap.put("timestamp", timestamp);
        String url = CcUtils.buildApiUrl(UrlPaths.jwtPath);
        HttpRequestFactory.post(url, headerMap, requestMap, new JwtServiceCallback(this));
    }

    /**
     * When not logged in it fails without retrying. When a request is already pending the call
     * does nothing, so at most one TCP token request is in flight.
     */
    public final void requestUserToken() {
        if (!UserConfig.getLoginState()) {
            Log.e(TAG, "requestUserToken > not login", false);
            notifyListenerFailure("requestUserToken > not login");
            return;
        }
        if (!requesting) {
            requesting = true;
            TcpHelper.getInstance().send("TAG_USER_INFO", (short) 3, (short) 28,
                    JsonData.obtain(), true, true, new UserTokenHandler(this));
        }
    }

    /**
     * Each failure path below spends one USER_TOKEN retry before giving up. On success the first
     * JWT attempt uses the local clock (true), and only a later JWT_SERVICE retry switches to
     * serverTime.
     */
    public final void onUserTokenReceived(JsonData data) {
        if (!data.success()) {
            String errMsg = String.format("onRecvUserToken > failed to get user token > %s", data.toString());
            Log.e(TAG, errMsg, false);
            if (!retryRequest(RetryType.USER_TOKEN)) {
                notifyListenerFailure(errMsg);
            }
            return;
        }

        JSONObject jsonData = data.mJsonData.optJSONObject("data");
        if (jsonData == null) {
            Log.e(TAG, "onRecvUserToken > data is null", false);
            if (!retryRequest(RetryType.USER_TOKEN)) {
                notifyListenerFailure("onRecvUserToken > data is null");
            }
            return;
        }
        userToken = jsonData.optString("token");
        if (userToken == null) {
            Log.e(TAG, "onRecvUserToken > token is null", false);
            if (!retryRequest(RetryType.USER_TOKEN)) {
                notifyListenerFailure("onRecvUserToken > token is null");
            }
            return;
        }
        requestJwtService(true);
    }

    /**
     * Re-executes the listener's pending request while it has retries left,
     * otherwise reports a failure to its callback. The reason is not used.
     */
    public final void notifyListenerRetry(String reason) {
        ResourceHelper.checkState(this);
        JwtListener listener = this.listener;
        if (listener != null) {
            TokenFetchCallback jwtListener = (TokenFetchCallback) listener;
            RequestHolder holder = jwtListener.owner;
            int remainingRetries = holder.maxRetry;
            // holder.maxRetry is the request holder's own budget, separate from retryCount. For
            // example, with maxRetry 1 the task is posted once to the main thread and maxRetry
            // drops to 0, and the next call reports onFailure with code -1.
            if (remainingRetries > 0) {
                remainingRetries--;
                holder.maxRetry = remainingRetries;
                Log.i("NetBase", "", false);
                MainHandler.post(jwtListener.owner.task);
            } else {
                JsonResponseHandler callback = holder.listener;
                if (callback != null) {
                    callback.onFailure(new Exception(""), -1, null);
                }
            }
        }
    }

    /**
     * With no listener the reason is dropped.
     */
    public final void notifyListenerFailure(String reason) {
        ResourceHelper.checkState(this);
        if (listener != null) {
            ((TokenFetchCallback) listener).onTokenFailed(reason);
        }

    }
}
