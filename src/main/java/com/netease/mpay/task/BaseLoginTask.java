/*
 * Runs a login request and stores its result: the constructor may show progress and runs a
 * one-time session setup, then performRequest builds the subclass request, adds the account id and
 * bind info, sends it, and fills a missing tip, ticket, retry count and hint from the stored
 * account under key before passing the response to onRequestSuccess. applyLoginResult merges a
 * response into a stored Account, drops a replaced account, trims the recent list and saves exit
 * and guest data. onLoginResult routes the result through a bind-guide or real-name dialog before
 * notifyCallback hands it to the LoginCallback. currentContext is created in performRequest and
 * read later by notifyCallback and by the bindList cleanup.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.LoginManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.task.AccountChangedTask;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.AccountRequest.BindInfo;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.storage.base.CachedImage;
import com.netease.mpay.storage.base.ScrambledCipherCache;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.config.model.ExitInfo;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.config.model.MobileBasePayload.BaseParams;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.view.widget.UserSnapshot;

import java.util.ArrayList;

public abstract class BaseLoginTask extends Request2<LoginStateResponse> {

    /**
     * accountId is set on every request; bindMode asks to bind the stored type 2 account under
     * key. The no-argument form means no account id and no binding.
     */
    public static class LoginOption {
        String accountId;
        boolean bindMode;

        public LoginOption() {
            accountId = null;
            bindMode = false;
        }

        public LoginOption(String accountId, boolean bindMode) {
            this.accountId = accountId;
            this.bindMode = bindMode;
        }
    }

    protected LoginOption options;
    protected LoginCallback callback;
    private UserSnapshot accountWidget;

    public interface LoginCallback {
        void onFailure(ErrorCode code, String message);

        void onSuccess(String deviceId, LoginStateResponse login);
    }

    protected BaseLoginTask(Activity activity, String appId, String key, LoginOption options, boolean showProgress, LoginCallback callback) {
        super(activity, appId, key, null);

        // A null options is replaced with defaults, so performRequest and RequestContext read its
        // fields without null checks.
        this.options = options != null ? options : new LoginOption();
        this.callback = callback;
        if (showProgress) {
            super.showProgress();
        }

        // Called on each construction, but initSession returns at once after the first run has
        // saved its flag.
        initSession();
    }

    /**
     * Returns given when blankOverride is set or given is non-empty, else orig. With orig "a":
     * given "" gives "a" when blankOverride is false and "" when it is true; given "b" gives "b"
     * either way.
     */
    private static String pickValue(String orig, String given, boolean blankOverride) {
        return blankOverride || !TextUtils.isEmpty(given) ? given : orig;
    }

    /**
     * Without an account, a new one is built from the response and keeps the positive login time
     * and count of a stored account of the same name. With an account, the response fields are
     * merged into it. Then a replaced account is removed, the account is saved, the list is
     * trimmed, and exit, linked-phone and guest data are stored.
     */
    public static void applyLoginResult(final Activity activity,
                                        String appId,
                                        AccountStore session,
                                        String key,
                                        LoginStateResponse loginStateResponse,
                                        Account account,
                                        BaseParams baseParams,
                                        UserSnapshot widget,
                                        boolean clearPwd) {
        LoginChannels loginChannels = LoginChannels.load(activity, appId);
        // Reports the login to the channel entry that matches the response's login type.
        loginChannels.getChannelDetail(loginStateResponse.loginType).reportLogin(activity, appId);

        if (null == account) {
            account = new Account(loginStateResponse, true, true);

            Account origin = session.accounts().find(account.name);
            if (origin != null) {
                // Only positive values are copied, so a stored record with no history leaves the
                // new account's own values.
                if (origin.lastLoginTime > 0) {
                    account.lastLoginTime = origin.lastLoginTime;
                }
                if (origin.loginCount > 0) {
                    account.loginCount = origin.loginCount;
                }
            }
        } else {
            account.extraInfo = loginStateResponse.extra;
            account.channelName = pickValue(account.channelName, loginStateResponse.channelName, false);
            account.mobile = pickValue(account.mobile, loginStateResponse.mobile, false);
            account.lastAccount = pickValue(account.lastAccount, loginStateResponse.lastAccount, false);
            // userName, token and hint pass true, so an empty response value clears them; the
            // other pickValue fields keep the stored value when the response leaves them empty.
            account.userName = pickValue(account.userName, loginStateResponse.userName, true);
            account.token = pickValue(account.token, loginStateResponse.token, true);
            account.autoLogin = loginStateResponse.autoLogin;
            account.status = loginStateResponse.status;
            account.passwordSet = loginStateResponse.passwordSet;
            account.errorCount = loginStateResponse.errorCount;
            // -1 means the response has no poll interval, so the stored one is kept; retryTimes
            // below follows the same rule.
            account.pollInterval = loginStateResponse.pollInterval != -1 ? loginStateResponse.pollInterval : account.pollInterval;
            account.setNickname(pickValue(account.getNickname(true), loginStateResponse.nickname, false));
            account.ticket = pickValue(account.ticket, loginStateResponse.ticket, false);
            account.hint = pickValue(account.hint, loginStateResponse.hint, true);
            account.tipText = pickValue(account.tipText, loginStateResponse.tipText, false);
            if (-1 != loginStateResponse.retryTimes) {
                account.retryTimes = loginStateResponse.retryTimes;
            }
            account.fromServer = true;
            account.isLogged = true;
        }

        // 如果返回的 lastAccount 不同于 accountName, 且本地有该帐号数据, 删除旧帐号.
        if (!TextUtils.isEmpty(loginStateResponse.lastAccount) && !TextUtils.equals(loginStateResponse.accountName, loginStateResponse.lastAccount)) {
            Account origin = session.accounts().find(loginStateResponse.lastAccount);
            if (origin != null && TextUtils.equals(origin.name, loginStateResponse.lastAccount)) {
                // Removing the old account also resets the guest manager; its positive time and
                // count move to the new account so its history is kept.
                session.accounts().remove(origin.name, origin.mobile);
                session.getGuestManager().reset();

                if (origin.lastLoginTime > 0) {
                    account.lastLoginTime = origin.lastLoginTime;
                }
                if (origin.loginCount > 0) {
                    account.loginCount = origin.loginCount;
                }
            }
        }

        account.applyParams(baseParams);
        // Only a "login" key with clearPwd stamps the time and bumps the count, for example
        // loginCount 3 becomes 4.
        if (key.equals("login") && clearPwd) {
            account.lastLoginTime = System.currentTimeMillis();
            account.loginCount++;
        }

        // Saving before limitTo lets the new account count toward the recent-accounts limit.
        session.accounts().save(account, key, clearPwd);

        CommonConfigStore cache = new CommonConfigStore(activity);
        session.accounts().limitTo(cache.getCommonConfig().recentAccounts);

        // ExitInfo is written only when bindList has at least one entry.
        if (loginStateResponse.bindList != null && loginStateResponse.bindList.size() > 0) {
            ExitInfo ei = new ExitInfo();
            ei.accountName = loginStateResponse.accountName;
            ei.bindList = loginStateResponse.bindList;
            session.getExitInfoStore().saveExitInfo(ei);
        }

        // 给 linkedAccount 对应的本地帐号更新手机号
        if (!TextUtils.isEmpty(loginStateResponse.linkedAccount) &&
                !TextUtils.equals(loginStateResponse.linkedAccount, loginStateResponse.accountName) &&
                !TextUtils.isEmpty(loginStateResponse.phoneNumber)) {
            Account origin = session.accounts().find(loginStateResponse.linkedAccount);
            // Only a linked account that already has a mobile number gets the new one; it is saved
            // with clearPwd false.
            if (origin != null && !TextUtils.isEmpty(origin.mobile)) {
                origin.mobile = loginStateResponse.phoneNumber;
                session.accounts().save(origin, key, false);
            }
        }

        if (!TextUtils.isEmpty(loginStateResponse.lastError)) {
            // The image is rendered from channelName only when initWidget has set the widget;
            // otherwise the uuid is saved with a null image.
            session.getGuestManager().saveUuid(loginStateResponse.lastError, (widget != null) ? new CachedImage(widget.renderText(loginStateResponse.channelName), loginStateResponse.channelName) : null, false);
        }

        // Protocol agreement is reported only when the response does not ask for binding.
        if (!loginStateResponse.needBind) {
            LoginManager.getInstance().notifyAgreeProtocol(activity, loginStateResponse.accountName);
        }
    }

    /**
     * The persisted flagD makes the rest run once per app id: the flag is set, the user marked as
     * not new and the config saved before the guest sync. The uuid is synced to media only when
     * channel 2 is enabled, scoped storage applies, and the first listed type 2 account has a
     * channel name.
     */
    private void initSession() {
        // 只在首次初始化时执行
        final AccountStore session = new AccountStore(context, appId);
        FilterConfig filterConfig = session.getConfigStore().getFilterConfig();
        if (filterConfig.flagD) {
            return;
        }

        filterConfig.flagD = true;
        MPayBridge.getInstance().setNotNewUser(context);
        session.getConfigStore().saveFilterConfig(filterConfig);

        final LoginChannels loginChannels = LoginChannels.load(context, appId);
        if (loginChannels.getChannelDetail(2).enabled && ScrambledCipherCache.isScopedStorage()) {
            Account guest = null;
            ArrayList<Account> guests = session.accounts().listByType(2);
            if (guests != null && guests.size() > 0) {
                guest = guests.get(0);
            }

            if (guest != null && !TextUtils.isEmpty(guest.channelName)) {
                session.getGuestManager().syncUuidToMedia(new CachedImage(UserSnapshot.getInstance(context).renderText(guest.channelName), guest.channelName));
            }
        }
    }

    @Override
    protected Object runInBackground(TaskContext ctx) throws ServerError {
        return performRequest(ctx);
    }

    protected abstract AccountRequest buildRequest(RequestContext rc) throws ServerError;

    /**
     * RequestContext is built outside the try, so its bind-mode error skips handleError and
     * reaches the caller.
     */
    protected final LoginStateResponse performRequest(TaskContext handle) throws ServerError {
        currentContext = new RequestContext(handle);

        LoginStateResponse loginStateResponse;
        try {
            AccountRequest request = buildRequest(currentContext);
            request.setAccountId(options.accountId);
            // Bind info is added only when the bound account has both uid and token;
            // RequestContext already demands this in bind mode.
            if (options.bindMode && currentContext.boundAccount != null && !TextUtils.isEmpty(currentContext.boundAccount.uid)
                    && !TextUtils.isEmpty(currentContext.boundAccount.token)) {
                request.setBindInfo(new BindInfo(currentContext.boundAccount.uid, currentContext.boundAccount.token));
            }

            loginStateResponse = currentContext.server.send(request);
            // When the response carries a valid new password for accountId, AccountChangedTask
            // must succeed; a false result becomes UnknownServerException, which the catch hands
            // to handleError.
            if (loginStateResponse.isValidNewPassword(options.accountId)
                    && !new AccountChangedTask(context, appId, key).execute(loginStateResponse.loginType)) {
                throw new ServerError.UnknownServerException();
            }
        } catch (ServerError e) {
            // The default handleError rethrows, so the error ends the request unless a subclass
            // returns a replacement response.
            loginStateResponse = handleError(currentContext, e);
        }

        // 响应中缺少 tip 和 ticket 时，使用本地同名帐号的值
        if (loginStateResponse.loginType == 18
                || loginStateResponse.loginType == 1
                || loginStateResponse.loginType == 7) {
            Account existAccount = currentContext.session.accounts().findByName(key);
            if (existAccount != null && (TextUtils.equals(existAccount.name, loginStateResponse.accountName)
                    || TextUtils.equals(existAccount.name, loginStateResponse.lastAccount))) {
                if (TextUtils.isEmpty(loginStateResponse.tipText)) {
                    loginStateResponse.tipText = existAccount.tipText;
                }
                if (TextUtils.isEmpty(loginStateResponse.ticket)) {
                    loginStateResponse.ticket = existAccount.ticket;
                }
            }
        }

        // -1 means the response has no retry count; a matching stored account supplies it, and its
        // hint too when the response hint is empty.
        if (-1 == loginStateResponse.retryTimes) {
            Account existAccount = currentContext.session.accounts().findByName(key);
            if (existAccount != null && (TextUtils.equals(existAccount.name, loginStateResponse.accountName)
                    || TextUtils.equals(existAccount.name, loginStateResponse.lastAccount))) {
                loginStateResponse.retryTimes = existAccount.retryTimes;
                if (TextUtils.isEmpty(loginStateResponse.hint)) {
                    loginStateResponse.hint = existAccount.hint;
                }
            }
        }

        // Subclasses see the response only after these local values have been filled in.
        onRequestSuccess(currentContext, loginStateResponse);
        return loginStateResponse;
    }

    protected abstract void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse);

    // 当请求发生错误时触发，子类可捕获并处理错误
    protected LoginStateResponse handleError(RequestContext rc, ServerError error) throws ServerError {
        throw error;
    }

    /**
     * Must be called before a result is applied if the guest uuid should carry a rendered image;
     * without it the widget stays null.
     */
    public void initWidget() {
        accountWidget = UserSnapshot.getInstance(context);
    }

    /**
     * Passes the caller's stored account, so applyLoginResult merges into it instead of building a
     * new one.
     */
    protected void applyResultWithSession(RequestContext requestContext, LoginStateResponse loginStateResponse, Account account, BaseParams baseParams, boolean clearPwd) {
        applyLoginResult(context, appId, requestContext.session, key, loginStateResponse, account, baseParams, accountWidget, clearPwd);
    }

    /**
     * Passes a null account, so applyLoginResult builds one from the response.
     */
    protected void applyResult(RequestContext requestContext, LoginStateResponse loginStateResponse, BaseParams baseParams, boolean clearPwd) {
        applyLoginResult(context, appId, requestContext.session, key, loginStateResponse, null, baseParams, accountWidget, clearPwd);
    }

    /**
     * Holds the state of one request: the task handle, the account store, the sender built for
     * appId and key, the device and, in bind mode only, the bound account.
     */
    public class RequestContext {
        private TaskContext requestHandle;
        protected AccountStore session;
        protected UrlBuilder<LoginStateResponse> server;
        protected Device userInfo;
        protected Account boundAccount;

        /**
         * In bind mode the stored account under key must be type 2 with user id and token, or the
         * request fails before it is sent.
         */
        RequestContext(TaskContext taskContext) throws ServerError {
            requestHandle = taskContext;
            session = taskContext.session;
            server = new UrlBuilder<>(context, appId, key);

            userInfo = taskContext.getDevice();

            if (options.bindMode) {
                boundAccount = session.accounts().findByName(key);
                if (boundAccount == null || 2 != boundAccount.loginType ||
                        TextUtils.isEmpty(boundAccount.uid) || TextUtils.isEmpty(boundAccount.token)) {
                    throw new ServerError.ReservedCodeException(PluginHelper.getString(context, R.string.netease_mpay__login_err_not_guest_to_bind));
                }
            } else {
                boundAccount = null;
            }
            // The task context gets the bound account in bind mode and is cleared to null
            // otherwise.
            taskContext.setAccount(options.bindMode ? boundAccount : null);
        }

        /**
         * Lets a subclass replace the account on the task context after a request.
         */
        protected void deliverAccount(Account account) {
            requestHandle.setAccount(account);
        }
    }

    private RequestContext currentContext;

    /**
     * A successful result that needs binding goes through BindGuideDialog, one with bind info
     * through RealNameConfirmDialog, and any other result goes straight to notifyCallback.
     */
    protected void routeResult(TaskResult<LoginStateResponse> resp, final LoginCallback callback) {
        if (resp.success && resp.data != null && resp.data.needBind) {
            new BindGuideDialog(context, appId, key, resp.data, new BindGuideDialog.BindGuideCallback() {
                @Override
                public void onConfirm() {
                    // Confirming marks the original response for auto login before delivering it.
                    resp.data.autoLogin = true;
                    notifyCallback(resp, callback);
                }

                @Override
                public void onCancel() {
                    // Cancelling turns a success into a failure with code -1 and an empty message.
                    notifyCallback(new TaskResult().fail(-1, "", null), callback);
                }
            }).show();
        } else if (resp.success && resp.data != null && resp.data.hasBindInfo()){
            RealNameConfirmDialog dialog = new RealNameConfirmDialog(context, appId, key, resp.data, new RealNameConfirmDialog.ConfirmCallback() {
                @Override
                public void onResult(LoginStateResponse newResult) {
                    TaskResult<LoginStateResponse> res = null;
                    // A null result from the dialog falls back to the original result.
                    if (newResult != null) {
                        res = new TaskResult().withData(newResult);
                    } else {
                        res = resp;
                    }
                    notifyCallback(res, callback);
                }
            });
            dialog.show();
        } else{
            notifyCallback(resp, callback);
        }
    }

    @Override
    protected final void onLoginResult(final TaskResult<LoginStateResponse> result, ResultCallback2<LoginStateResponse> resultCallback) {
        // The cleanup starts right after routeResult returns, which may be before a dialog has
        // delivered the result; it runs only for a success with data and when the flag counter is
        // enabled.
        routeResult(result, callback);
        // 按 bindList 中的帐号清除本地记录
        if (result.success && result.data != null && new AccountStore(context, appId).getConfigStore().getFlagCounter().enabled) {
            new RunnableTask(new Runnable() {
                @Override
                public void run() {
                    if (result.data.bindList != null && result.data.bindList.size() > 0) {
                        for (ExitInfo.BindItem bindItem : result.data.bindList) {
                            // Accounts are removed by name alone, with a null mobile.
                            currentContext.session.accounts().remove(bindItem.name, null);
                        }
                    }
                }
            }).execute();
        }
    }

    /**
     * Hands the result to the base handler through an adapter to LoginCallback; a null callback
     * drops the outcome, and a success adds the device id from currentContext.
     */
    protected void notifyCallback(TaskResult<LoginStateResponse> result, final LoginCallback callback) {
        super.onLoginResult(result, new ResultCallback2<LoginStateResponse>() {
            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(LoginStateResponse data) {
                if (callback != null) {
                    callback.onSuccess(currentContext.userInfo.deviceId, data);
                }
            }
        });

    }
}
