/*
 * Authorizes a scanned request for a stored account and reports the token response to an
 * AuthCallback. The constructor saves its inputs and starts the task at once. In the background,
 * requestData loads the account by accountId and rejects it when the account or its token is
 * missing. It then sends an AuthorizeRequest signed by buildSignBytes and marks and saves the
 * account as logged in. onLoginResult starts a RefreshAccountTask and forwards the outcome,
 * passing the uid and account that requestData stored in fields.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.PairConfig;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AuthorizeRequest;
import com.netease.mpay.server.response.ScanResponse;
import com.netease.mpay.server.response.SmsTokenResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.WidgetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeTask extends Request2<SmsTokenResponse> {

    private String tag;
    /**
     * Set by requestData on the background path and read later in the success callback, together
     * with userId.
     */
    private Account loginInfo;
    private String userId;
    private String accountId;
    private ScanResponse accountInfo;
    private AuthCallback callback;
    private String extraJson;
    private boolean forceRefresh;

    public interface AuthCallback {
        void onSuccess(String uid, Account account, SmsTokenResponse smsTokenResponse);

        void onError(ResultCallback2.ErrorCode errorCode, String error);
    }

    public AuthorizeTask(Activity context, String appId, String key, String accountId,
                         ScanResponse accountInfo, String extraJson, boolean forceRefresh, AuthCallback callback) {
        super(context, appId, key, null);
        this.accountId = accountId;
        this.accountInfo = accountInfo;
        this.callback = callback;
        this.extraJson = extraJson;
        this.forceRefresh = forceRefresh;
        // Starting here means every field the background work reads must already be assigned above
        // this call.
        start();
    }

    /**
     * Signs with the MD5 of "appId_channel_sid"; the key defaults to "netease" and sid is
     * empty when no config is stored.
     */
    private byte[] buildSignBytes() {
        String sessionId = "netease";
        // The channel is replaced only when extraJson parses and contains login_channel; malformed
        // JSON is logged and the default is kept. For appId "a1", channel "netease" and no stored
        // config, the hashed string is "a1_netease_".
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject json = new JSONObject(extraJson);
                if (json.has("login_channel")) {
                    sessionId = json.optString("login_channel", "netease");
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
        AccountStore accountManager = new AccountStore(context, appId);
        PairConfig configStore = accountManager.getConfigStore().getConfig();
        String sid = configStore != null && !TextUtils.isEmpty(configStore.first) ? configStore.first : "";
        String path = String.format("%s_%s_%s", appId, sessionId, sid);
        byte[] digestedBytes = null;
        try {
            digestedBytes = WidgetUtils.md5(path.getBytes());
        } catch (Exception e) {
            Logger2.log(e);
        }
        // A failed digest yields an empty array rather than null, so withSignBytes always receives
        // a value.
        if (null == digestedBytes) {
            digestedBytes = new byte[0];
        }
        return digestedBytes;
    }

    /**
     * Returns this so calls can be chained; the tag is only read when requestData builds the
     * request.
     */
    public AuthorizeTask setTag(String tag) {
        this.tag = tag;
        return this;
    }

    protected SmsTokenResponse requestData(TaskContext args) throws ServerError {

        loginInfo = args.session.accounts().findAccount(accountId);
        userId = loginInfo == null ? null : loginInfo.uid;
        // The account is set on args even when the lookup returns null.
        args.setAccount(loginInfo);

        // Checked before any network call, so a missing account or empty token fails with the
        // login-expired message and nothing is sent.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.token)) {
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        PairConfig configStore = args.session.getConfigStore().getConfig();
        UrlBuilder<SmsTokenResponse> urlBuilder = new UrlBuilder<>(context, appId, key);
        // configStore.second is sent when a config is stored and null otherwise; the sign bytes
        // come from a separate config read inside buildSignBytes.
        AuthorizeRequest request = new AuthorizeRequest(accountInfo.scanId, loginInfo.uid, loginInfo.token, configStore != null ? configStore.second : null, extraJson, forceRefresh).withTag(tag).withSignBytes(buildSignBytes());
        SmsTokenResponse stResp = urlBuilder.execute(request);

        // Only reached when execute returns without throwing, so a failed authorization leaves the
        // saved account unchanged.
        loginInfo.isLogged = true;
        args.session.accounts().save(loginInfo, key, true);
        return stResp;
    }

    @Override
    protected void onLoginResult(TaskResult<SmsTokenResponse> result, ResultCallback2<SmsTokenResponse> resultCallback) {
        // Started on every result, success or failure, before the outcome is forwarded.
        new RefreshAccountTask(context, appId, key).start();

        super.onLoginResult(result, new ResultCallback2<SmsTokenResponse>() {
            @Override
            public void onSuccess(SmsTokenResponse smsTokenResponse) {
                if (callback != null) {
                    callback.onSuccess(userId, loginInfo, smsTokenResponse);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                if (callback != null) {
                    callback.onError(errorCode, error);
                }
            }
        });
    }

    @Override
    protected Object runInBackground(TaskContext args) throws ServerError {
        return requestData(args);
    }
}
