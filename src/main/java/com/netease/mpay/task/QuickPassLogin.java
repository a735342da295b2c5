/*
 * Logs in through a carrier one-pass SDK. buildRequest reads the SDK app id, gets a QuickLogin
 * instance and fetches a token and sign. It verifies them with the server in a
 * MobileOneClickVerifyRequest and turns the result into a SessionRequest for the base login flow.
 * fetchToken and prefetchNumber each bridge an SDK listener to the calling thread with a
 * ResultWaiter bounded by timeoutSeconds. A failed token fetch or server check may be retried once
 * after prefetching the mobile number, governed by the shared allowRetry flag.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.config.model.MobilePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.MobileOneClickVerifyRequest;
import com.netease.mpay.server.request.SessionRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.OrderDetail;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.widget.ResultWaiter;
import com.netease.mpay.widget.StatsTracker;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.HashMap;
import java.util.Map;

public class QuickPassLogin extends BaseLoginTask {

    /**
     * Volatile because the SDK listener writes these while the task thread waits and then reads
     * them for the stats report.
     */
    private volatile boolean prefetching;
    private volatile String prefetchResult;
    private QuickPassCallback quickPassCallback;
    /**
     * One retry budget shared by the token path and the server-verification path; each path clears
     * it before retrying, so at most one retry happens per task.
     */
    private boolean allowRetry;
    private String carrier;
    private int timeoutSeconds;
    /**
     * Non-null only after the server has offered accounts to choose from, which makes onFailure
     * report onAccounts instead of an error.
     */
    private OrderDetail accountResponse;

    public QuickPassLogin(Activity context, String appId, String key, LoginOption option,
                          boolean allowRetry, String carrier, int timeoutSeconds, QuickPassCallback callback) {
        // No LoginCallback goes to the base class; outcomes reach quickPassCallback through
        // notifyCallback's wrapper.
        super(context, appId, key, option, true, null);
        this.quickPassCallback = callback;
        this.allowRetry = allowRetry;
        this.carrier = carrier;
        this.timeoutSeconds = timeoutSeconds;
        this.accountResponse = null;
    }

    public interface QuickPassCallback {
        void onSuccess(String sid, LoginStateResponse accountInfo);

        void onAccounts(OrderDetail orderDetail);

        void onError(ResultCallback2.ErrorCode errorCode, String error);
    }

    public static class TokenPair {
        String token;
        String sign;

        TokenPair(String token,String sign) {
            this.token = token;
            this.sign = sign;
        }
    }


    /**
     * Asks the SDK to prefetch the mobile number and blocks until its listener answers or the
     * timeout passes, then reports the outcome and the elapsed time.
     */
    private boolean prefetchNumber(QuickLogin quickLogin) {
        quickLogin.setPrefetchNumberTimeout(timeoutSeconds);

        final ResultWaiter<String> mobileWaiter = new ResultWaiter<>();
        Logger2.log("one prefetch at " + System.currentTimeMillis());

        StatsTracker.reportError(context, "quickpass");

        long currentTimeMillis = System.currentTimeMillis();
        // Preset to the failure values so that, if no listener call arrives before the timeout,
        // prefetching stays true and the result stays "fail".
        prefetching = true;
        prefetchResult = "fail";
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {

            @Override
            public void onGetMobileNumberError(String ydToken, String message) {
                Logger2.log(String.format("one prefetch error: at %d, %s, %s", System.currentTimeMillis(), ydToken, message));
                prefetching = false;
                prefetchResult = "fail";
                mobileWaiter.setResult(null);
            }

            @Override
            public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                Logger2.log(String.format("one prefetch done: at %d, %s, %s", System.currentTimeMillis(), ydToken, mobileNumber));
                prefetching = false;
                prefetchResult = "success";
                mobileWaiter.setResult(mobileNumber);
            }
        });

        // timeoutSeconds is in seconds and the waiter takes milliseconds: 5 gives 5000.
        mobileWaiter.setTimeout(timeoutSeconds * 1000);
        mobileWaiter.await();

        long timeCost = System.currentTimeMillis() - currentTimeMillis;

        Map<String, Object> extras = new HashMap<>();
        // Still true here only when neither listener method ran before await returned, which the
        // stats report as a timeout.
        extras.put("fetch_mobile_timeout", prefetching);
        extras.put("fetch_mobile_consume_time", timeCost);
        StatsTracker.reportThirdAppData(context, "quickpass", prefetchResult,extras);

        // True only when a non-empty number came back within the timeout.
        return !TextUtils.isEmpty(mobileWaiter.getResult());
    }

    /**
     * Requests a token and sign from the SDK and waits up to the same timeout; a listener error or
     * an empty token or sign sets null.
     */
    private TokenPair fetchToken(QuickLogin quickLogin){
        final ResultWaiter<TokenPair> tokenWaiter = new ResultWaiter<>();
        Logger2.log("one access at " + System.currentTimeMillis());
        try {
            quickLogin.onePass(new QuickLoginTokenListener() {

                @Override
                public void onGetTokenError(String ydToken, String message) {
                    Logger2.log(String.format("one access error: at %d, %s, %s", System.currentTimeMillis(), ydToken, message));
                    tokenWaiter.setResult(null);

                }

                @Override
                public void onGetTokenSuccess(String token, String sign) {
                    Logger2.log(String.format("one access done: at %d", System.currentTimeMillis()));
                    tokenWaiter.setResult(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(sign) ? new TokenPair(token, sign) : null);

                }
            });
        } catch (Exception e) {
            // An exception from onePass is treated the same way as a listener error.
            tokenWaiter.setResult(null);
            Logger2.log(e);
        }

        tokenWaiter.setTimeout(timeoutSeconds * 1000);
        tokenWaiter.await();
        return tokenWaiter.getResult();
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) throws ServerError {

        // app id of the one-pass login SDK
        String androidSdkId = (String) SdkSupportUtils.getValue(context, 7);
        // Without an SDK app id the login fails before the SDK is touched, with the message
        // suggesting a switch to another login.
        if (TextUtils.isEmpty(androidSdkId)) {
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }
        final QuickLogin quickLogin = QuickLogin.getInstance(context.getApplicationContext(), androidSdkId);

        TokenPair tokenPair = fetchToken(quickLogin);

        // First retry point: when the token fetch fails, prefetch the number and try once more.
        // The flag is cleared first, so a later verification failure cannot retry again.
        if (tokenPair == null && allowRetry) {
            allowRetry = false;
            if (prefetchNumber(quickLogin)) {
                tokenPair = fetchToken(quickLogin);
            }
        }

        if (tokenPair == null) {
            allowRetry = false;
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }

        String udId = rc.session.getUdid(context);
        OrderDetail order;
        try {
            UrlBuilder<OrderDetail> urlBuilder = new UrlBuilder<>(context, appId, key);
            MobileOneClickVerifyRequest request = new MobileOneClickVerifyRequest(appId, rc.userInfo.deviceId, key, androidSdkId, carrier, tokenPair.token, tokenPair.sign, udId, options.bindMode);
            order = urlBuilder.execute(request);
        } catch (ServerError error) {
            // retry once after prefetching the number again
            if (allowRetry) {
                // Cleared before recursing, so the nested buildRequest fetches a fresh token and
                // verifies again but cannot retry a second time.
                allowRetry = false;
                if (prefetchNumber(quickLogin)) {
                    return buildRequest(rc);
                }
            }
            // Rethrown unchanged when no retry is left or the prefetch found no number.
            throw error;
        }

        // several accounts to choose from: reported through onAccounts instead of logging in
        if (order.items != null && order.items.size() >= 1 && !options.bindMode) {
            // Saved before the throw so that onFailure, which runs after the error ends the
            // request, finds it.
            accountResponse = order;
            throw new ServerError.UnknownServerException();
        }
        // The response's orderId and title fill the positions that take userId and the ticket in
        // AccountChoiceLogin's SessionRequest.
        return new SessionRequest(rc.userInfo.deviceId, key, order.orderId, order.title, null, udId);
    }

    @Override
    protected void notifyCallback(TaskResult<LoginStateResponse> responseCallback, final LoginCallback callback) {
        super.notifyCallback(responseCallback, new LoginCallback() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode errorCode, String errorType) {
                if (null != accountResponse) {
                    quickPassCallback.onAccounts(accountResponse);
                } else {
                    quickPassCallback.onError(errorCode, errorType);
                }
            }

            @Override
            public void onSuccess(String sessionId, LoginStateResponse loginInfo) {
                quickPassCallback.onSuccess(sessionId, loginInfo);
            }
        });
    }

    @Override
    protected void onRequestSuccess(RequestContext requestContext, LoginStateResponse loginState) {
        MobilePayload.SmsSourcePayload payload = new MobilePayload.SmsSourcePayload(loginState, true);

        applyResult(requestContext, loginState, payload, !loginState.authorized);
    }

}
