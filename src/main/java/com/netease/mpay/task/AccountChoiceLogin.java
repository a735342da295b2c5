/*
 * Logs in through a server-side account list. buildRequest fetches the list for the given userId,
 * sessionToken and deviceId. It then either diverts to account choice or turns the list's ticket
 * into a SessionRequest, which the base login flow sends. To divert, it stores the list in
 * accountList and throws, so the base class reports a failure. The LoginCallback built in
 * notifyCallback checks accountList and turns that failure into onAccounts; real failures go to
 * onError and successes to onSuccess on the caller's LoginResultCallback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.MobilePayload;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AccountListRequest;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.SessionRequest;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.result.TaskResult;

public class AccountChoiceLogin extends BaseLoginTask {

    /**
     * Non-null only after buildRequest has found accounts to choose from; it is the only marker
     * that tells onFailure to report accounts rather than an error.
     */
    private AccountList accountList;
    private String userId;
    private String sessionToken;
    private String deviceId;

    private LoginResultCallback resultCallback;

    public AccountChoiceLogin(Activity context, String appId, String key, LoginOption option, String userId,
                              String sessionToken, String deviceId, LoginResultCallback callback) {
        // No LoginCallback is handed to the base class; results reach resultCallback only through
        // the wrapper that notifyCallback installs.
        super(context, appId, key, option, true, null);
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.deviceId = deviceId;
        this.resultCallback = callback;
        this.accountList = null;
    }

    public interface LoginResultCallback {
        void onSuccess(String sid, LoginStateResponse accountInfo);

        void onAccounts(AccountList accounts);

        void onError(ResultCallback2.ErrorCode errorCode, String error);
    }

    @Override
    protected AccountRequest buildRequest(RequestContext context) throws ServerError {
        String udId = context.session.getUdid(this.context);

        UrlBuilder<AccountList> urlBuilder = new UrlBuilder<>(this.context, appId, key);

        // context.userInfo.deviceId and the deviceId field are sent as separate arguments, while
        // udId comes from the session.
        AccountListRequest request = new AccountListRequest(appId, context.userInfo.deviceId, key, userId, sessionToken, deviceId, udId, options.bindMode);

        AccountList list = urlBuilder.execute(request);

        // several accounts to choose from: reported through onAccounts instead of logging in
        if (null != list.items && list.items.size() >= 1 && !options.bindMode) {
            // The list is stored before the throw so that onFailure, which runs after the
            // exception ends the request, still finds it. In bind mode the ticket path is taken
            // even when items exist.
            accountList = list;
            throw new ServerError.UnknownServerException();
        } else {
            // The list's ticket fills the slot after userId, so the session login goes ahead
            // without a choice.
            return new SessionRequest(context.userInfo.deviceId, key, userId, list.ticket, null, udId);
        }
    }

    @Override
    protected void notifyCallback(TaskResult<LoginStateResponse> responseCallback, LoginCallback callback) {
        super.notifyCallback(responseCallback, new LoginCallback() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode errorCode, String errorType) {
                if (null != accountList) {
                    resultCallback.onAccounts(accountList);
                } else {
                    resultCallback.onError(errorCode, errorType);
                }
            }

            @Override
            public void onSuccess(String sessionId, LoginStateResponse loginInfo) {
                resultCallback.onSuccess(sessionId, loginInfo);
            }
        });
    }

    @Override
    protected void onRequestSuccess(RequestContext requestContext, LoginStateResponse loginState) {
        MobilePayload.SmsSourcePayload payload = new MobilePayload.SmsSourcePayload(loginState, true);

        applyResult(requestContext, loginState, payload, !loginState.authorized);
    }
}
